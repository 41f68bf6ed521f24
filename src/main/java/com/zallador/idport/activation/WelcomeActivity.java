/*
 * Entry screen of activation. On creation it binds views, themes them from the stored
 * configuration for the current domain, and shows the app version in the footer. Its two buttons
 * ask the RootGatePresenter to run one of two flows, and the QR flow runs only once camera
 * permission is granted. The presenter answers through RetryView callbacks, each of which opens a
 * further screen or shows a toast without finishing this one. Any failure while theming sends the
 * user to the activation-failed screen.
 */
package com.zallador.idport.activation;

import app.auth.AppPreferences;
import app.auth.SpocUtils;

import Outcomes.EitherKt;

import app.activation.RootGatePresenter;

import app.view.RetryView;

import app.spoc.settings.ConfigAssetReader;
import app.spoc.settings.ConfigAssetReaderFactory;
import app.spoc.settings.ConfigClient;
import app.spoc.settings.ConfigSnapshot;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zallador.idport.R;
import com.zallador.idport.base.ServerCallActivity;
import com.zallador.idport.error.NetworkErrorActivity;
import com.zallador.idport.error.RootedDeviceActivity;
import com.zallador.idport.error.RootedDeviceWarningActivity;

import timber.log.Timber;

public final class WelcomeActivity extends ServerCallActivity<RetryView, RootGatePresenter> implements RetryView {

    /**
     * Dialog accent colour from the theme, read later by showProgress, and it stays 0 when the
     * theme was never applied.
     */
    private int accentColor;

    @Override
    protected String getErrorCode() {
        return "A0";
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, WelcomeActivity.class);
    }

    /**
     * Used by the error screens to come back here, and it adds SpocUtils' clear-task flags to the
     * plain intent.
     */
    public static Intent createClearTaskIntent(Context context) {
        return SpocUtils.withClearTaskFlags(createIntent(context));
    }

    /** The intent the launcher starts this screen with (a fresh task). */
    public static Intent getStartIntent(Context context) {
        return createClearTaskIntent(context);
    }

    /**
     * Needs the views bound first, since it writes to them directly. The domain comes from
     * AppPreferences.getTmpDomain, and every colour key has a twin with a "dark." prefix, chosen
     * by isAllowDarkMode.
     */
    public void applyConfigTheme(Context context) {
        AppPreferences prefs = AppPreferences.getInstance(context);

        // getOrElse returns the client or calls onConfigClientError, which throws, so a failed
        // create never goes on with a null client.
        final ConfigClient client = EitherKt.getOrElse(ConfigClient.create(context),
                error -> onConfigClientError(error));
        final String mainDomain = prefs.getTmpDomain();
        final ConfigSnapshot snapshot = client.getConfig(mainDomain);

        // A missing snapshot for the domain becomes an exception, which initConfigTheme catches
        // before opening the failure screen.
        if (snapshot == null) {
            throw new RuntimeException("SpocConfig not found for domain: " + mainDomain);
        }

        final ConfigAssetReader ra = ConfigAssetReaderFactory.INSTANCE.createReader(snapshot);

        Bitmap activationLogoBitmap = ra.getBitmap("ui_activation.logo");

        int statusBarColor;
        int backgroundColor;
        int textColor;
        int primaryButtonTextColor;
        int primaryButtonBgColor;
        int secondaryButtonTextColor;
        int secondaryButtonStrokeColor;

        if (prefs.isAllowDarkMode()) {
            statusBarColor = ra.getColor("dark.welcome.statusbar.bg");
            backgroundColor = ra.getColor("dark.welcome.bg");
            textColor = ra.getColor("dark.welcome.text");
            primaryButtonTextColor = ra.getColor("dark.welcome.button.primary.text");
            primaryButtonBgColor = ra.getColor("dark.welcome.button.primary.bg");
            secondaryButtonTextColor = ra.getColor("dark.welcome.button.secondary.text");
            secondaryButtonStrokeColor = ra.getColor("dark.welcome.button.secondary.stroke");
            // accentColor is a field rather than a local because showProgress needs it after
            // theming.
            accentColor = ra.getColor("dark.dialog.accent");
        } else {
            statusBarColor = ra.getColor("welcome.statusbar.bg");
            backgroundColor = ra.getColor("welcome.bg");
            textColor = ra.getColor("welcome.text");
            primaryButtonTextColor = ra.getColor("welcome.button.primary.text");
            primaryButtonBgColor = ra.getColor("welcome.button.primary.bg");
            secondaryButtonTextColor = ra.getColor("welcome.button.secondary.text");
            secondaryButtonStrokeColor = ra.getColor("welcome.button.secondary.stroke");
            accentColor = ra.getColor("dialog.accent");
        }

        // process theme
        constraintRootView.setBackgroundColor(backgroundColor);

        // Without a logo bitmap the image view is left untouched.
        if (activationLogoBitmap != null) {
            int width = activationLogoBitmap.getWidth();
            int height = activationLogoBitmap.getHeight();
            // Caps one side at getLogoMaxSize. A 400×200 logo is wider with height over 100, so
            // only its height is capped. A 300×50 logo fails that test but is wider with width
            // over 100, so only its width is capped. A 100×100 logo or a taller one falls through,
            // and both sides are capped.
            if (width > height && height > 100) {
                imgLogo.setMaxHeight(getLogoMaxSize());
            } else if (height < width && width > 100) {
                imgLogo.setMaxWidth(getLogoMaxSize());
            } else {
                imgLogo.setMaxWidth(getLogoMaxSize());
                imgLogo.setMaxHeight(getLogoMaxSize());
            }
            imgLogo.setImageBitmap(activationLogoBitmap);
        }

        SpocUtils.setStatusBarColor(this, statusBarColor);
        txtTitle.setTextColor(textColor);
        txtFooter.setTextColor(textColor);
        ViewCompat.setBackgroundTintList(btnActivateWithQRCode, ColorStateList.valueOf(primaryButtonBgColor));
        btnActivateWithQRCode.setTextColor(primaryButtonTextColor);

        // The cast needs the manual button's background to be a GradientDrawable, otherwise the
        // ClassCastException lands in initConfigTheme's catch. Only the stroke width and colour
        // change, and the fill is kept.
        GradientDrawable drawable = (GradientDrawable) btnActivateManually.getBackground();
        drawable.setStroke(getResources().getInteger(R.integer.manual_enter_stroke_size), secondaryButtonStrokeColor);
        btnActivateManually.setBackground(drawable);
        btnActivateManually.setTextColor(secondaryButtonTextColor);
    }

    /**
     * Filled by ButterKnife.bind in onCreate through WelcomeActivity_ViewBinding, which also wires
     * the two click handlers.
     */
    @BindView(R.id.constraint_root_view)
    ConstraintLayout constraintRootView;
    @BindView(R.id.img_logo)
    ImageView imgLogo;
    @BindView(R.id.txt_title)
    TextView txtTitle;
    @BindView(R.id.txt_footer)
    TextView txtFooter;
    @BindView(R.id.btn_activate_with_qrcode)
    Button btnActivateWithQRCode;
    @BindView(R.id.btn_activate_manually)
    Button btnActivateManually;
    /**
     * Set by showProgress and dismissed by hideProgress.
     */
    private MaterialDialog progressDialog;

    @OnClick(R.id.btn_activate_with_qrcode)
    void activateWithQRCode() {
        // Mis-click prevention, using threshold of 800 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 800) return;
        lastClickTime = SystemClock.elapsedRealtime();

        // Without camera permission the flow waits for onRequestPermissionsResult, which starts it
        // on grant. 47 is the request code both sides compare.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    47);
        } else {
            getViewModel().runSecondaryFlow(context.getApplicationContext());
        }
    }

    @OnClick(R.id.btn_activate_manually)
    void activateManually() {
        // Mis-click prevention, using threshold of 800 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 800) return;
        lastClickTime = SystemClock.elapsedRealtime();

        // The manual button runs runPrimaryFlow, while the QR button runs runSecondaryFlow.
        getViewModel().runPrimaryFlow(context.getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Binding must come before initConfigTheme, which writes to the bound views.
        ButterKnife.bind(this);

        // If theming fails, this opens the failure screen, but onCreate still goes on to set the
        // footer and the model view.
        initConfigTheme();

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            int versionCode;

            // From Android P the long version code is read and narrowed to int. Older releases
            // read the int field directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = (int) packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }

            txtFooter.setText(getString(R.string.all_footer, packageInfo.versionName, versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e);
        }

        // The model view is set last, after the views are themed and filled.
        setModelView(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are only logged. An empty grantResults counts as a
        // denial and shows the toast.
        if (requestCode != 47) {
            Timber.w("Not our permission request.");
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getViewModel().runSecondaryFlow(context.getApplicationContext());
        } else {
            Timber.w("Camera permission denied!");
            Toast.makeText(
                    context, R.string.activation_permission_denied,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showRetryCountdown(int reason) {
        Intent intent;
        // Reason 5 opens the flow-five warning, and any other value, not just 6, opens the
        // flow-six one.
        if (reason == 5) {
            intent = RootedDeviceWarningActivity.createFlowFiveIntent(context);
        } else {
            intent = RootedDeviceWarningActivity.createFlowSixIntent(context);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.appear_from_right, R.anim.fade_out);
    }

    @Override
    public void showRetry() {
        startActivity(EnterUsernameActivity.createIntent(context));
        overridePendingTransition(R.anim.appear_from_right, R.anim.fade_out);
    }

    @Override
    public void hideRetry() {
        Toast.makeText(context, R.string.root_flow_menofuntion, Toast.LENGTH_LONG).show();
    }

    @Override
    public void stopRetry() {
        startActivity(RootedDeviceActivity.createIntent(context));
        overridePendingTransition(R.anim.appear_from_right, R.anim.fade_out);
    }

    @Override
    public void startRetry() {
        startActivity(ActivationFailedActivity.createIntent(context));
        overridePendingTransition(R.anim.appear_from_right, R.anim.fade_out);
    }

    @Override
    public void showRetryLimit() {
        startActivity(ActivationQrCodeScannerActivity.createIntent(context));
        overridePendingTransition(R.anim.appear_from_right, R.anim.fade_out);
    }

    @Override
    public void showNetworkError() {
        startActivity(NetworkErrorActivity.createIntent(context));
        overridePendingTransition(R.anim.appear_from_right, R.anim.fade_out);
    }

    @Override
    public void showProgress() {
        // Not cancelable, indeterminate and tinted with accentColor. Each call builds a new dialog
        // and replaces progressDialog.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .cancelable(false)
                .progress(true, 0)
                .content(R.string.all_progress);
        builder.widgetColor(accentColor);
        progressDialog = builder.show();
    }

    @Override
    public void hideProgress() {
        // Does nothing if showProgress has not run or the dialog is no longer showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void initConfigTheme() {
        AppPreferences prefs = AppPreferences.getInstance(context);
        boolean hasConfig = prefs.hasUiConfig();
        try {
            // With no stored UI config, ensureDefaultConfig is tried, and the screen gives up only
            // when that also fails. With a stored config the call is skipped by short-circuit.
            if (!hasConfig && !SpocUtils.ensureDefaultConfig(context)) {
                startRetry();
                return;
            }
            // Proceed with applying config theme
            applyConfigTheme(context);
        } catch (Exception e) {
            Timber.e(e);
            startRetry();
        }
    }

    private int getLogoMaxSize() {
        // 100 dp in pixels, rounded
        return (int) (getResources().getDisplayMetrics().density * 100.0F + 0.5F);
    }

    /**
     * Its ConfigClient return type matches getOrElse's fallback, but it always throws, so
     * applyConfigTheme stops and initConfigTheme's catch takes over.
     */
    private static ConfigClient onConfigClientError(Object error) {
        throw new RuntimeException("Failed to create SpocManager instance.");
    }
}
