/*
 * Drives a PIN screen: it signs a transaction with the account from ManagerCache and reports the
 * outcome to the bound view, and starting or stopping progress also resets the PIN and shows the
 * fingerprint option. It decides which fingerprint controls to show from device support, a stored
 * preference and a per-domain remote config flag. A pending flag lets a security dialog requested
 * while no view is bound appear at the next onBindView.
 */
package spoc.view;

import android.content.Context;

import auth.AuthCallback;
import auth.CertificateProvider;
import auth.CmPinAuthentication;
import app.account.ReceiptCallback;
import app.auth.AppPreferences;
import app.auth.AuthFlow;
import app.auth.ManagerCache;
import app.otp.OneTimePassword;
import Outcomes.EitherKt;
import app.callbacks2.SessionCallbacks;
import app.security2.SdkException;
import app.spoc.settings.ConfigClient;
import app.spoc.settings.ConfigSnapshot;

import com.zallador.idport.base.viewmodel.PinViewModel;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import timber.log.Timber;

public class SpocPresenter extends PinViewModel<SessionCallbacks> {

    /**
     * Set by markPending and consumed once by onBindView, so the dialog appears for a single
     * binding.
     */
    private boolean pending;

    public void sendRequest(Context ctx, CertificateProvider cert) {
        sendEncryptedRequest(ctx, cert);
    }

    /**
     * Errors thrown synchronously by the call and errors delivered to onError both stop progress
     * and show the timeout; only the callback path also calls onPause2.
     */
    private void sendEncryptedRequest(final Context ctx, AuthCallback authCallback) {
        startProgress();
        try {
            ManagerCache.getAccount(ctx).signTransaction(ctx, new byte[32], authCallback, new Date(), new ReceiptCallback() {
                @Override
                public void onError(SdkException e) {
                    Timber.e(e);
                    stopProgress();
                    getViewOptional().onPause2();
                    getViewOptional().onTimeout();
                }

                @Override
                public void onReceipt(OneTimePassword receipt) {
                    stopProgress();
                    getViewOptional().onMessage(receipt.getValue());
                }
            });
        } catch (Exception e) {
            Timber.e(e);
            stopProgress();
            getViewOptional().onTimeout();
        }
    }

    private void showFingerprintOption(final Context ctx, final AppPreferences preferences) {
        try {
            // A failed client creation throws through onSpocManagerFailure, and a missing config
            // throws as well. Both land in the catch and are only logged, so the view then gets
            // neither call.
            ConfigClient client = EitherKt.getOrElse(ConfigClient.create(ctx), o -> onSpocManagerFailure(o));

            String domain = preferences.getTmpDomain();
            ConfigSnapshot status = client.getConfig(domain);
            if (status == null) {
                throw new RuntimeException("SpocConfig not found for domain: " + domain);
            }

            if (status.getFlag("fingerprint")) {
                getViewOptional().onStop2();
            } else {
                getViewOptional().showDisabledFaceButton();
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Does nothing on devices without fingerprint support. If the user already allowed
     * fingerprint, the view is updated directly; otherwise the remote flag decides.
     */
    public void checkFingerprint(Context context) {
        if (AuthFlow.hasFingerprint(context)) {
            AppPreferences prefs = AppPreferences.getInstance(context);
            if (prefs.isAllowFingerprint()) {
                getViewOptional().onError();
                getViewOptional().onResume2();
            } else {
                showFingerprintOption(context, prefs);
            }
        }
    }

    @Override
    public void onBindView(SessionCallbacks v) {
        super.onBindView(v);
        if (pending) {
            pending = false;
            v.showSecurityDialog();
        }
    }

    public void sendDefaultRequest(Context ctx) {
        // Uses the inherited PIN, encoded as UTF-8, as the authentication.
        sendEncryptedRequest(ctx, new CmPinAuthentication(pin.encode(StandardCharsets.UTF_8)));
    }

    public void clearPending() {
        pending = false;
    }

    @Override
    protected void startProgress() {
        super.startProgress();
        getViewOptional().resetPin();
    }

    @Override
    public void stopProgress() {
        super.stopProgress();
        getViewOptional().showFingerprint();
    }

    /**
     * Never returns; its Object return type only fits the getOrElse lambda.
     */
    private static Object onSpocManagerFailure(Object o) {
        throw new RuntimeException("Failed to create SpocManager instance.");
    }

    public void markPending() {
        pending = true;
    }

    @Override
    public void handleNetworkException() {}

    @Override
    public void handleCustomErrorCode(SdkException exception) {}
}
