/*
 * Asks for permission to post notifications and records in AppPreferences that the request was
 * shown. onCreate themes the views first, because applyThemeColors is where appPreferences is
 * assigned and startSession needs it. The Continue button launches the system prompt through a
 * launcher registered in onCreate; the result reaches onPermissionResult, which moves the stored
 * status to 2 and leaves through onBackPressed with a fade. Before Android 13 the button launches
 * nothing, so the result handler is not reached.
 */
package com.zallador.idport.main.push;

import app.auth.AppPreferences;
import app.auth.SpocUtils;

import Outcomes.EitherKt;

import app.spoc.settings.ConfigSnapshot;
import app.spoc.settings.ConfigAssetReader;
import app.spoc.settings.ConfigAssetReaderFactory;
import app.spoc.settings.ConfigClient;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallador.idport.R;
import com.zallador.idport.base.ViewModelCoreActivity;

import timber.log.Timber;

public class PushPermissionActivity extends ViewModelCoreActivity {

    @BindView(R.id.btnContinue)
    Button btnContinue;
    @BindView(R.id.constraintRootView)
    ConstraintLayout constraintRootView;
    @BindView(R.id.txtTitle)
    TextView txtTitle;
    @BindView(R.id.txtText)
    TextView txtText;
    @BindView(R.id.imgMainImage)
    ImageView imgMainImage;

    /**
     * Set inside applyThemeColors, not here; every later use depends on onCreate having called
     * that method first.
     */
    private AppPreferences appPreferences;

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_permission);
        ButterKnife.bind(this);

        applyThemeColors();

        setModelView(this);
        // Relies on appPreferences having been assigned by applyThemeColors just above.
        appPreferences.startSession();

        // Registered during onCreate, as AndroidX requires registration before the activity is
        // started; the click lambda captures this launcher for later use.
        ActivityResultLauncher<String> requestPermissionLauncher =
                registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                        isGranted -> onPermissionResult(isGranted));

        btnContinue.setOnClickListener(btn -> requestNotificationPermission(requestPermissionLauncher, btn));
    }

    private static void requestNotificationPermission(ActivityResultLauncher<String> requestPermissionLauncher, View button) {
        // Below API 33 nothing is launched, so no result callback follows the click.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Directly launch the system permission popup.
            // We pass Manifest.permission.POST_NOTIFICATIONS, which isn't
            // available on lower versions.
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    private void onPermissionResult(Boolean isGranted) {
        // Traced: a stored 0 is written as 1 and then 2; a stored 1 becomes 2; 2 or any other
        // value is left as it is. The screen closes in every case.
        int currentStatus = appPreferences.getPushPermissionStatus();

        // Advance the stored status to 2, whatever the permission result was
        switch (currentStatus){
            case 0: {
                appPreferences.setPushPermissionStatus(1);

                appPreferences.setPushPermissionStatus(2);
                break;
            }
            case 1: {
                appPreferences.setPushPermissionStatus(2);
                break;
            }
            default:
                break;
        }

        // Closing through onBackPressed gives the same fade transition as the back key.
        onBackPressed();
    }

    private void applyThemeColors() {
        try {
            // Assigned before anything else in the try, so a later failure in the config lookup
            // still leaves the field set for onCreate and onPermissionResult.
            appPreferences = AppPreferences.getInstance(context);

            ConfigClient spocConfigClient = EitherKt.getOrElse(ConfigClient.create(context),
                    r -> {
                        throw new RuntimeException("Failed to create SpocManager instance.");
                    });

            String urlDomainString = appPreferences.getTmpDomain();
            ConfigSnapshot spocConfig = spocConfigClient.getConfig(urlDomainString);

            if (spocConfig == null) {
                throw new RuntimeException("SpocConfig not found for domain: " + urlDomainString);
            }

            ConfigAssetReader assetReader = ConfigAssetReaderFactory.INSTANCE
                    .createReader(spocConfig);

            int bgColorResId;
            int mainSbBgColorResId;
            int activityBtnSecondaryStrokeColorResId;
            int activityIllustrationColorResId;
            int activityTitleColorResId;
            int activityTextColorResId;
            int activityBtnSecondaryTextColorResId;

            // Dark mode selects the "dark."-prefixed key for each of the seven colours; the light
            // branch reads the same keys without the prefix.
            if (appPreferences.isAllowDarkMode()) {
                bgColorResId = assetReader.getColor("dark.activity.bg");
                mainSbBgColorResId = assetReader.getColor("dark.main.statusbar.bg");
                activityBtnSecondaryStrokeColorResId = assetReader.getColor("dark.activity.button.secondary.stroke");
                activityIllustrationColorResId = assetReader.getColor("dark.activity.illustration");
                activityTitleColorResId = assetReader.getColor("dark.activity.title");
                activityTextColorResId = assetReader.getColor("dark.activity.text");
                activityBtnSecondaryTextColorResId = assetReader.getColor("dark.activity.button.secondary.text");
            } else {
                bgColorResId = assetReader.getColor("activity.bg");
                mainSbBgColorResId = assetReader.getColor("main.statusbar.bg");
                activityBtnSecondaryStrokeColorResId = assetReader.getColor("activity.button.secondary.stroke");
                activityIllustrationColorResId = assetReader.getColor("activity.illustration");
                activityTitleColorResId = assetReader.getColor("activity.title");
                activityTextColorResId = assetReader.getColor("activity.text");
                activityBtnSecondaryTextColorResId = assetReader.getColor("activity.button.secondary.text");
            }

            constraintRootView.setBackgroundColor(bgColorResId);
            SpocUtils.setStatusBarColor(this, mainSbBgColorResId);
            // Illustration, title and body text each take their own colour here, unlike the code
            // screen, which tints them all with one text colour.
            imgMainImage.setColorFilter(activityIllustrationColorResId);
            txtTitle.setTextColor(activityTitleColorResId);
            txtText.setTextColor(activityTextColorResId);

            // The cast throws if the background is not a GradientDrawable; the catch then logs it
            // and the colours set above remain.
            GradientDrawable btnBackground = (GradientDrawable) btnContinue.getBackground();
            btnBackground.setStroke(getResources().getInteger(R.integer.domainStrokeWidth), activityBtnSecondaryStrokeColorResId);
            // Sets back the same drawable object whose stroke was just changed in place.
            btnContinue.setBackground(btnBackground);
            btnContinue.setTextColor(activityBtnSecondaryTextColorResId);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    protected String getErrorCode() {
        return "B2";
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, PushPermissionActivity.class);
    }
}
