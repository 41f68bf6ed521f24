/*
 * Scans QR codes with a full-screen ZXing camera view and hands each decoded result to the view
 * model through onQrScanned. The view model replies through the ResultView callbacks. These open
 * the online or QR transaction detail screen and finish this one, open one of the transaction
 * failure screens or the network error screen on top of it, show or hide the prompt text, the
 * progress dialog and the info dialog, or resume the camera preview. The camera runs only between
 * onResume and onPause. The info dialog is built in onCreate before applyTheme, because theming
 * looks up views inside it.
 */
package com.zallador.idport.transaction;

import app.approval.QrScanPresenter;

import app.approval.ui.ResultView;

import app.auth.AppPreferences;

import Outcomes.EitherKt;

import app.spoc.settings.ConfigAssetReader;
import app.spoc.settings.ConfigAssetReaderFactory;
import app.spoc.settings.ConfigClient;
import app.spoc.settings.ConfigSnapshot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zallador.idport.R;
import com.zallador.idport.base.ServerCallActivity;
import com.zallador.idport.error.NetworkErrorActivity;
import com.zallador.idport.error.TransactionFailureActivity;
import com.zallador.idport.transaction.models.OnlineTransaction;
import com.zallador.idport.transaction.models.QRTransaction;
import com.zallador.idport.ui.common.FullScreenZXingScannerView;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import timber.log.Timber;

public final class TransactionQrCodeScannerActivity extends ServerCallActivity<ResultView, QrScanPresenter>
        implements ResultView, ZXingScannerView.ResultHandler {

    @BindView(R.id.full_screen_zxing)
    FullScreenZXingScannerView zxingScannerView;

    @BindView(R.id.txt_wrongQrCode)
    TextView txtWrongQrCode;

    /**
     * progressDialog is rebuilt each time it is shown. infoDialog is built once in onCreate and
     * reused for every showInfoDialog and showHelp.
     */
    private MaterialDialog progressDialog, infoDialog;

    /**
     * Taken from infoDialog in applyTheme and null until then. applyAnimationColor does nothing
     * while it is null.
     */
    private LottieAnimationView animationView;

    public static Intent createIntent(Context context) {
        return new Intent(context, TransactionQrCodeScannerActivity.class);
    }

    @Override
    protected String getErrorCode() {
        return "F4";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_scanner);
        ButterKnife.bind(this, this);
        setupActionBar(1, getString(R.string.action_bar_title_approve_transaction_scan));
        setModelView(this);

        // Built before applyTheme, which reads views from this dialog. Because it is not
        // cancelable, back and outside touches do not close it.
        infoDialog = new MaterialDialog.Builder(context)
                .customView(R.layout.dialog_content_approve_info, false)
                .cancelable(false)
                .build();

        View positiveAction = infoDialog.findViewById(R.id.tv_getStarted);
        // This click only asks the view model to resume scanning and does not dismiss the dialog
        // itself; showHelp does that.
        positiveAction.setOnClickListener(this::onRetryClicked);

        applyTheme();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_help) {
            // Help only asks the view model to pause. Whatever is shown next comes back through
            // the ResultView callbacks.
            getViewModel().pauseScanning();
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released on every pause and restarted in onResume, so scanning happens
        // only while the screen is in the foreground.
        zxingScannerView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set before startCamera so the first decoded frame reaches handleResult.
        zxingScannerView.setResultHandler(this);
        zxingScannerView.startCamera();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    public void showHome() {
        // After a ZXingScannerView result, the preview stops until resumeCameraPreview is called.
        // This call makes the scanner accept the next code.
        zxingScannerView.resumeCameraPreview(this);
    }

    @Override
    public void showScanner() {
        // The failure screens below open on top of this activity without finishing it, so pressing
        // back returns to the scanner.
        startActivity(TransactionFailureActivity.createUnexpectedIntent(context));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void showClose() {
        startActivity(TransactionFailureActivity.createWrongStatusIntent(context));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void showQuit() {
        startActivity(TransactionFailureActivity.createExpiredIntent(context));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void showDetails() {
        // Unlike the failure callbacks, this one closes the scanner with a fade instead of opening
        // another screen.
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    public void showFinish() {
        startActivity(TransactionFailureActivity.createNotFoundIntent(context));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void showBack() {
        startActivity(TransactionFailureActivity.createAcquiredIntent(context));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void showNext() {
        // Hides the message that showPrompt and showAbort make visible.
        txtWrongQrCode.setVisibility(View.GONE);
    }

    @Override
    public void showPrompt() {
        txtWrongQrCode.setVisibility(View.VISIBLE);
        txtWrongQrCode.setText(R.string.approval_scan_qr_prompt);
    }

    @Override
    public void showInfoDialog() {
        infoDialog.show();
    }

    @Override
    public void showAbort() {
        txtWrongQrCode.setVisibility(View.VISIBLE);
        txtWrongQrCode.setText(R.string.approval_scan_qr_abort);
    }

    @Override
    public void showHelp() {
        // Guards against a call before onCreate has built the dialog.
        if (infoDialog == null) return;
        infoDialog.dismiss();
    }

    @Override
    public void showOnline(OnlineTransaction transaction) {
        // The scanner finishes after opening details, so back from the detail screen does not
        // return here.
        startActivity(TransactionDetailActivity.createOnlineIntent(context, transaction));
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void showQr(QRTransaction transaction) {
        startActivity(TransactionDetailActivity.createQrTransactionIntent(context, transaction));
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void showProgress() {
        // A dialog that is already visible is kept. For example, two showProgress calls in a row
        // leave one dialog on screen, not two.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        // An indeterminate spinner that the user cannot cancel. It stays until hideProgress
        // dismisses it.
        progressDialog = new MaterialDialog.Builder(context)
                .progress(true, 0)
                .cancelable(false)
                .content(R.string.action_bar_title_approve_transaction_progress)
                .show();
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showNetworkError() {
        startActivity(NetworkErrorActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void handleResult(Result result) {
        // The view model gets the application context, not the activity, together with the raw
        // ZXing result.
        getViewModel().onQrScanned(context.getApplicationContext(), result);
    }

    private void onRetryClicked(View view) {
        getViewModel().resumeScanning();
    }

    /**
     * Registers a Lottie value callback that returns the same color for every frame at keyPath.
     * Each call adds a callback for its own path, and nothing happens until animationView is set.
     */
    public void applyAnimationColor(KeyPath keyPath, int color) {
        if (animationView != null) {
            animationView.addValueCallback(keyPath, LottieProperty.COLOR, frameInfo -> {
                return color;
            });
        }
    }

    private void applyTheme() {
        try {
            var appPrefs = AppPreferences.getInstance(context);
            appPrefs.hasUiConfig();

            // A failed client creation throws into the catch, leaving the dialog and animation
            // with their layout colors.
            var configClient = EitherKt.getOrElse(ConfigClient.create(context), config -> {
                throw new RuntimeException("Failed to create SpocManager instance.");
            });

            String domain = appPrefs.getTmpDomain();
            ConfigSnapshot spocConfig = configClient.getConfig(domain);
            if (spocConfig == null) {
                throw new RuntimeException("SpocConfig not found for domain: " + domain);
            }
            ConfigAssetReader reader = ConfigAssetReaderFactory.INSTANCE.createReader(spocConfig);

            // Must be assigned before the applyAnimationColor calls below, otherwise they all do
            // nothing.
            animationView = (LottieAnimationView) infoDialog.findViewById(R.id.animation_view);

            // Dialog colors come from plain keys whatever the dark mode preference says.
            int dialogBgColor = reader.getColor("dialog.bg");
            int dialogButtonPositiveColor = reader.getColor("dialog.button.positive");
            int dialogTitleColor = reader.getColor("dialog.title");
            int dialogTextColor = reader.getColor("dialog.text");

            // Each lookup result is cast and used directly. If a view is missing, the exception
            // skips all later coloring, including the animation.
            TextView dialogButtonPositive = (TextView) infoDialog.findViewById(R.id.tv_getStarted);
            dialogButtonPositive.setTextColor(dialogButtonPositiveColor);

            TextView dialogTitle = (TextView) infoDialog.findViewById(R.id.tv_transactionApproved_Title);
            dialogTitle.setTextColor(dialogTitleColor);

            TextView dialogText = (TextView) infoDialog.findViewById(R.id.tv_infoText);
            dialogText.setTextColor(dialogTextColor);

            View bgContainer = infoDialog.findViewById(R.id.linear_detailDialog_container);
            bgContainer.setBackgroundColor(dialogBgColor);

            int color1 = reader.getColor("animation.color1");
            int color2 = reader.getColor("animation.color2");
            int color3 = reader.getColor("animation.color3");

            var path = new KeyPath("Phone_outline", "*", "Fill 1");
            applyAnimationColor(path, color2);
            path = new KeyPath("Phone_background_case", "*", "Fill 1");
            applyAnimationColor(path, color1);
            path = new KeyPath("Checkmark", "Group 1", "Fill 1");
            applyAnimationColor(path, color1);
            path = new KeyPath("Phone_background_fe", "Group 1", "Fill 1");
            applyAnimationColor(path, color3);

            // Each path gets its own callback, so the order of these calls does not change the
            // result.
            path = new KeyPath("Phone_qr_reader", "*", "Fill 1");
            applyAnimationColor(path, color2);
            path = new KeyPath("QR_phone", "*", "Fill 1");
            applyAnimationColor(path, color3);
            path = new KeyPath("Phone_background", "Group 1", "Fill 1");
            applyAnimationColor(path, color1);

            path = new KeyPath("Paper_outline", "Group 25", "Fill 1");
            applyAnimationColor(path, color2);
            path = new KeyPath("QR", "*", "Fill 1");
            applyAnimationColor(path, color3);
            path = new KeyPath("Paper_background", "Rectangle 1", "Fill 1");
            applyAnimationColor(path, color1);
        } catch (Exception e) {
            // Only logged. Colors set before the failure stay, and the rest keep their defaults.
            Timber.e(e);
        }
    }

}
