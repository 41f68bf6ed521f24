/*
 * Camera screen that scans an activation QR code and hands each result to ScanViewModel, which
 * answers through the LoginView callbacks. onCreate builds a non-cancelable wrong-code dialog,
 * themes it and the manual-entry button from the temporary domain's config, then attaches the view
 * model. onResume and onPause start and stop the camera. Most callbacks start the next screen with
 * a slide-up transition and finish this one, while hideLoading, showEmptyState and navigateNext
 * keep the user here. The dialog's try-again button forwards to resumeScan and the help menu item
 * to pauseScan.
 */
package com.zallador.idport.activation;

import app.auth.AppPreferences;

import Outcomes.EitherKt;

import app.view.LoginView;

import app.activation.ScanViewModel;

import app.spoc.settings.ConfigSnapshot;
import app.spoc.settings.ConfigAssetReader;
import app.spoc.settings.ConfigAssetReaderFactory;
import app.spoc.settings.ConfigClient;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zallador.idport.base.ViewModelCoreActivity;
import com.zallador.idport.ui.common.FullScreenZXingScannerView;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import timber.log.Timber;
import com.zallador.idport.R;

public final class ActivationQrCodeScannerActivity extends ViewModelCoreActivity<LoginView, ScanViewModel> implements LoginView, ZXingScannerView.ResultHandler {

    @BindView(R.id.zxingScannerView)
    FullScreenZXingScannerView zxingScannerView;

    @BindView(R.id.txt_wrongQrCode)
    TextView txtWrongQrCode;

    @BindView(R.id.btnEnterManually)
    Button btnEnterManually;

    /**
     * Wrong-QR dialog built in onCreate; applySpocTheme, showNetworkDialog and clearFields all use
     * it.
     */
    private MaterialDialog dialog;
    /**
     * Lottie view inside the dialog. It stays null if theming fails before it is looked up, and
     * addColorCallback then does nothing.
     */
    private LottieAnimationView animationView;

    private boolean isTestEnvironment;

    private AppPreferences settings;

    private void applySpocTheme(){
        // Any failure from here on is caught at the end and logged, and the remaining theme steps
        // are skipped, so the screen keeps whatever styling was applied up to that point.
        try {
            settings = AppPreferences.getInstance(context);
            isTestEnvironment = settings.hasUiConfig();


            // ConfigClient.create returns an Either. On the error side onSpocManagerFailure
            // throws, which turns the failure into an exception for the catch below.
            ConfigClient configClient = EitherKt.getOrElse(ConfigClient.create(context),
                    error -> onSpocManagerFailure(error));

            String domain = settings.getTmpDomain();

            // Config is looked up for the temporary domain stored in preferences. A missing
            // snapshot means there are no colors, so the theme is aborted.
            ConfigSnapshot snapshot = configClient.getConfig(domain);
            if (snapshot == null) {
                throw new RuntimeException("SpocConfig not found for domain: " + domain);
            }

            ConfigAssetReaderFactory factory = ConfigAssetReaderFactory.INSTANCE;
            ConfigAssetReader assetReader = factory.createReader(snapshot);

            animationView = (LottieAnimationView) dialog.findViewById(R.id.lottie_animation_view);

            // The cast expects the button background to be a GradientDrawable; any other drawable
            // throws ClassCastException, which lands in the catch.
            GradientDrawable shape = (GradientDrawable) btnEnterManually.getBackground();
            shape.setStroke(getResources().getInteger(R.integer.activity_button_width_default), Color.WHITE);
            btnEnterManually.setBackground(shape);
            btnEnterManually.setTextColor(Color.WHITE);
            int dialogBackground = assetReader.getColor("dialog.bg");
            int dialogButtonTextColor = assetReader.getColor("dialog.button.positive");
            int titleTextColor = assetReader.getColor("dialog.title");
            int descriptionTextColor = assetReader.getColor("dialog.text");

            TextView tryAgainButton = (TextView) dialog.findViewById(R.id.btnTryAgain);
            tryAgainButton.setTextColor(dialogButtonTextColor);
            TextView titleTextView = (TextView) dialog.findViewById(R.id.txtTitle);
            titleTextView.setTextColor(titleTextColor);
            TextView descriptionTextView = (TextView) dialog.findViewById(R.id.txt_dialog_description);
            descriptionTextView.setTextColor(descriptionTextColor);

            View mainLayoutRoot = dialog.findViewById(R.id.qr_dialog_root);
            mainLayoutRoot.setBackgroundColor(dialogBackground);

            // The three animation colors are each reused across several Lottie layers below. Each
            // KeyPath names a layer, a group ("*" matches any) and the fill to recolor.
            int color1Animation = assetReader.getColor("animation.color1");
            int color2Animation = assetReader.getColor("animation.color2");
            int color3Animation = assetReader.getColor("animation.color3");

            // Phone_outline layer
            KeyPath phoneOutlinePath = new KeyPath("Phone_outline", "*", "Fill 1");
            // addColorCallback registers a COLOR value callback, so every frame of the matching
            // fill is drawn in the given color.
            addColorCallback(phoneOutlinePath, color2Animation);

            // Phone_background_case layer
            KeyPath phoneBackgroundCasePath = new KeyPath("Phone_background_case", "*", "Fill 1");
            addColorCallback(phoneBackgroundCasePath, color1Animation);

            // Checkmark layer
            KeyPath checkmarkPath = new KeyPath("Checkmark", "Group 1", "Fill 1");
            addColorCallback(checkmarkPath, color1Animation);

            // Phone_background_fe layer
            KeyPath phoneBackgroundFePath = new KeyPath("Phone_background_fe", "Group 1", "Fill 1");
            addColorCallback(phoneBackgroundFePath, color3Animation);

            // Phone_qr_reader layer
            KeyPath phoneQrReaderPath = new KeyPath("Phone_qr_reader", "*", "Fill 1");
            addColorCallback(phoneQrReaderPath, color2Animation);

            // QR_phone layer
            KeyPath qrPhonePath = new KeyPath("QR_phone", "*", "Fill 1");
            addColorCallback(qrPhonePath, color3Animation);

            // Phone_background layer
            KeyPath phoneBackgroundPath = new KeyPath("Phone_background", "Group 1", "Fill 1");
            addColorCallback(phoneBackgroundPath, color1Animation);

            // Paper_outline layer
            KeyPath paperOutlinePath = new KeyPath("Paper_outline", "Group 25", "Fill 1");
            addColorCallback(paperOutlinePath, color2Animation);

            // QR layer
            KeyPath qrPath = new KeyPath("QR", "*", "Fill 1");
            addColorCallback(qrPath, color3Animation);

            // Paper_background layer
            KeyPath paperBackgroundPath = new KeyPath("Paper_background", "Rectangle 1", "Fill 1");
            addColorCallback(paperBackgroundPath, color1Animation);
        }catch (Exception e){
            Timber.e(e);
        }

    }

    @Override
    public void showErrorMessage(String message) {
        // Opens LoadingActivationCodeActivity with the view model's message, then finishes so that
        // back does not return to the scanner.
        startActivity(LoadingActivationCodeActivity.createIntent(context, message));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

        finish();
    }

    @Override
    public void showLoading() {
        startActivity(EnterUsernameActivity.createIntent(context));
        finish();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

    }

    @Override
    public void showCredentials(final String sessionId, final String userEmail, final String barcodeMessage) {
        // Passes the session id, e-mail and raw barcode message on to the next screen, then
        // finishes.
        startActivity(LoadingUsernameActivationCodeActivity.createIntent(context, sessionId, userEmail, barcodeMessage));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

        finish();
    }

    @Override
    public void clearFields() {
        if (dialog == null) return;
        dialog.dismiss();
    }

    @Override
    public void showNetworkDialog() {
        // Shows the wrong-QR dialog; its try-again button resumes scanning through the view model.
        dialog.show();
    }

    @Override
    public void showInfo(String message) {
        startActivity(LoadingUsernameActivity.createIntent(context, message));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

        finish();
    }

    @Override
    public void hideLoading() {
        // The scanner stops delivering results after one is handled, so the preview has to be
        // resumed with this activity as handler before another code can be read.
        zxingScannerView.resumeCameraPreview(this);
    }

    @Override
    public void showEmptyState() {
        txtWrongQrCode.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleResult(Result result) {
        // Decoded codes are not checked here; they go straight to the view model.
        getViewModel().onScanResult(result);
    }

    @Override
    public void navigateNext() {
        txtWrongQrCode.setVisibility(View.GONE);
    }

    @Override
    protected String getErrorCode() {
        return "A6";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation_qr_code_scanner);
        ButterKnife.bind(this, this);
        setupActionBar(1, this.getString(R.string.activation_scan_title));
        // The dialog must exist before applySpocTheme, which looks up its title, text, button and
        // animation views.
        dialog = new MaterialDialog.Builder(context)
                .customView(R.layout.dialog_wrong_qr_code, false)
                .cancelable(false)
                .build();

        final TextView tryAgain = (TextView) dialog.findViewById(R.id.btnTryAgain);

        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getViewModel().resumeScan();
            }
        });

        applySpocTheme();

        // Attached last, so the dialog and theme are ready before the view model is connected.
        setModelView(this);

    }

    @OnClick(R.id.btnEnterManually)
    void onEnterManullyClicked() {
        // 800 ms debounce against the shared lastClickTime, so a double tap cancels the scan only
        // once.
        if (SystemClock.elapsedRealtime() - lastClickTime < 800L) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        getViewModel().cancelScan();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activation_scanner, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.nav_help) {
            // The help item only pauses scanning in the view model and consumes the event.
            getViewModel().pauseScan();
            return true;
        }

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The camera is released whenever the activity leaves the foreground and is restarted in
        // onResume.
        if (zxingScannerView != null) {
            zxingScannerView.stopCamera();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (zxingScannerView != null) {
            // The result handler is set again before each start, so decoded codes reach
            // handleResult after every return to the screen.
            zxingScannerView.setResultHandler(this);
            zxingScannerView.startCamera();
        }

    }

    public void addColorCallback(KeyPath keyPath, int color) {
        // Without an animation view, for example when theming failed early, the call does nothing.
        if (animationView != null) {
            animationView.addValueCallback(keyPath, LottieProperty.COLOR, frameInfo -> constantColor(color, frameInfo));
        }
    }

    private static Integer constantColor(int color, LottieFrameInfo<Integer> info) {
        // Frame info is ignored, so the layer gets the same color on every frame.
        return color;
    }

    private static Object onSpocManagerFailure(Object error) {
        // Always throws; the Object return type only lets it serve as the getOrElse lambda.
        throw new RuntimeException("Failed to create SpocManager instance.");
    }

    public static Intent createIntent(Context context) {
        // Plain intent, without the clear-task helper that the error screens use.
        return new Intent(context, ActivationQrCodeScannerActivity.class);
    }

}
