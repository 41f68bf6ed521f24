/*
 * Shows a one-time code passed in through the launching intent, split into groups with spaces, and
 * closes with a slide-down exit when OK or back is pressed. getStartIntent stores the code under
 * the "OTP" extra, and onCreate reads it back and finishes at once if it is absent. After the
 * views are bound, applyThemeColors paints the screen with the current domain's colours, using the
 * dark or light key set according to the stored preference; a failure there is only logged.
 */
package com.zallador.idport.main.otp;

import app.auth.AppPreferences;
import app.auth.SpocUtils;

import Outcomes.EitherKt;

import app.spoc.settings.ConfigSnapshot;
import app.spoc.settings.ConfigAssetReader;
import app.spoc.settings.ConfigAssetReaderFactory;
import app.spoc.settings.ConfigClient;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallador.idport.R;
import com.zallador.idport.base.ViewModelCoreActivity;

import timber.log.Timber;

public class OtpGeneratedActivity extends ViewModelCoreActivity {
    @BindView(R.id.btnOK) Button btnOK;
    @BindView(R.id.imgLightbulb) ImageView imgLightbulb;
    @BindView(R.id.txtGenerating) TextView txtGenerating;
    @BindView(R.id.txtText) TextView txtText;
    @BindView(R.id.txtOTP) TextView txtOTP;
    @BindView(R.id.constraintRootView) ConstraintLayout constraintRootView;

    /**
     * Extra key shared by getStartIntent and onCreate; if they differ, onCreate reads null and
     * closes the screen.
     */
    private static final String OTP = "OTP";

    public static Intent getStartIntent(Context context, String otp) {
        Intent intent = new Intent(context, OtpGeneratedActivity.class);

        intent.putExtra(OTP, otp);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_generated);

        ButterKnife.bind(this, this);

        setupActionBar(0, "");

        Intent i = getIntent();
        String otp = i.getStringExtra(OTP);
        // A missing extra means the intent was not built by getStartIntent; returning right after
        // finish keeps the formatting below from running on null.
        if (null == otp) {
            Timber.w("This activity has been started without calling getStartIntent method.");

            finish();

            return;
        }
        
        StringBuilder stringBuilder = new StringBuilder(otp);

        // Traced by length: "123456" becomes "123 456"; "1234567" becomes "1234 567"; "12345678"
        // becomes "1234 5678"; "123456789" gets a space at 3 and then at 7 of the already widened
        // text, giving "123 456 789". Any other length is shown unchanged.
        switch (otp.length()) {
            case 6: // Add one space
                stringBuilder.insert(3, " ");
                break;
            case 7:
            case 8: // Add one space after the first four characters
                stringBuilder.insert(4, " ");
                break;
            case 9: // Add two spaces in the middle
                stringBuilder.insert(3, " ").insert(7, " ");
                break;
        }

        txtOTP.setText(stringBuilder);

        // Must run after ButterKnife.bind, since it writes colours into the bound views.
        applyThemeColors();

        setModelView(this);
    }

    @OnClick(R.id.btnOK)
    void onFabClicked() {
        // Ignores a press within 800 ms of the last accepted one, so a double tap, or a tap plus
        // back, cannot run finish and the transition twice; lastClickTime only moves when a press
        // gets through.
        if (SystemClock.elapsedRealtime() - lastClickTime < 800L) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();

        finish();
        // Called after finish so this pair replaces the default closing animation: no enter
        // animation, and this screen slides down.
        overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    protected String getErrorCode() {
        return "F2";
    }

    @Override
    public void onBackPressed() {
        // Sends back through the same debounce and slide-down exit as the OK button.
        onFabClicked();
    }

    private void applyThemeColors() {
        try {
            // A failed client creation becomes an exception here, so the catch below handles it
            // like a missing config.
            ConfigClient spocConfigClient = EitherKt.getOrElse(ConfigClient.create(context),
                r -> {
                    throw new RuntimeException("Failed to create SpocManager instance.");
                });
            AppPreferences appPreferences = AppPreferences.getInstance(context);
            String urlDomainString = appPreferences.getTmpDomain();
            ConfigSnapshot spocConfig = spocConfigClient.getConfig(urlDomainString);

            if (spocConfig == null) {
                throw new RuntimeException("SpocConfig not found for domain: " + urlDomainString);
            }

            ConfigAssetReader assetReader = ConfigAssetReaderFactory.INSTANCE
                .createReader(spocConfig);

            int bgColorResId;
            int mainSbBgColorResId;
            int activityTextColorResId;
            int activityBtnSecondaryStrokeColorResId;
            int activityBtnSecondaryTextColorResId;

            // Both branches fill the same five variables; the dark flag only switches to the
            // "dark."-prefixed keys.
            if (appPreferences.isAllowDarkMode()) {
                bgColorResId = assetReader.getColor("dark.main.navbar.bg");
                mainSbBgColorResId = assetReader.getColor("dark.main.statusbar.bg");
                activityTextColorResId = assetReader.getColor("dark.activity.text");
                activityBtnSecondaryStrokeColorResId = assetReader.getColor("dark.activity.button.secondary.stroke");
                activityBtnSecondaryTextColorResId = assetReader.getColor("dark.activity.button.secondary.text");
            } else {
                bgColorResId = assetReader.getColor("main.navbar.bg");
                mainSbBgColorResId = assetReader.getColor("main.statusbar.bg");
                activityTextColorResId = assetReader.getColor("activity.text");
                activityBtnSecondaryStrokeColorResId = assetReader.getColor("activity.button.secondary.stroke");
                activityBtnSecondaryTextColorResId = assetReader.getColor("activity.button.secondary.text");
            }

            // The values from getColor are used directly as colour ints, not looked up as
            // resources.
            constraintRootView.setBackgroundColor(bgColorResId);
            SpocUtils.setStatusBarColor(this, mainSbBgColorResId);
            imgLightbulb.setColorFilter(activityTextColorResId);
            txtText.setTextColor(activityTextColorResId);
            txtOTP.setTextColor(activityTextColorResId);
            txtGenerating.setTextColor(activityTextColorResId);
            ((GradientDrawable) btnOK.getBackground()).setStroke(getResources().getInteger(R.integer.domainStrokeWidth), activityBtnSecondaryStrokeColorResId);
            btnOK.setTextColor(activityBtnSecondaryTextColorResId);
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
