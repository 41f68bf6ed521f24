/*
 * Gates a flow on the device's root status for a fixed service domain. Both public flows start
 * progress and run the same check. With no root or root enabled, the check fetches a property and
 * reports the outcome through the given callback. A warning or a disabled status stops progress
 * and updates the retry view instead. The primary flow passes a retry count of 6. The secondary
 * flow passes 5 after storing the domain as the temporary domain, and otherwise differs only in
 * what a dismiss shows.
 */
package app.activation;

import app.auth.AppPreferences;
import app.auth.RootStatus;
import app.auth.SpocUtils;
import app.security2.SdkException;
import app.view.RetryView;

import android.content.Context;

import com.zallador.idport.base.viewmodel.ErrorHandlingViewModel;

import callback.SecureInputCallback;

import timber.log.Timber;

/**
 * Checks the root status of the device and continues or interrupts the flow accordingly.
 */
public class RootGatePresenter extends ErrorHandlingViewModel<RetryView> {

    /**
     * retriesLeft is only shown to the view in the warning case; nothing is counted down here.
     */
    private void checkRootThenRun(int retriesLeft, Context context, SecureInputCallback callback) {
        final RootStatus status = SpocUtils.getRootStatus(context, "cm.service.example");
        switch (status) {
            case ROOT_ENABLED:
            case NO_ROOT:
                SpocUtils.fetchProperty(context, callback);
                break;
            case ROOT_WARNING:
                stopProgress();
                getViewOptional().showRetryCountdown(retriesLeft);
                break;
            case ROOT_DISABLED:
                stopProgress();
                getViewOptional().stopRetry();
                break;
            // Any other status leaves progress running and the view unchanged.
            default:
                break;
        }
    }

    @Override
    public void handleCustomErrorCode(SdkException e) {
        // Every custom error code is handled alike: logged, progress stopped, and the retry
        // hidden.
        Timber.e(e);
        stopProgress();
        getViewOptional().hideRetry();
    }

    @Override
    public void handleNetworkException() {
        stopProgress();
        getViewOptional().showNetworkError();
    }

    public void runPrimaryFlow(Context context) {
        startProgress();
        checkRootThenRun(6, context, new SecureInputCallback() {
            @Override
            public void onSubmit(SdkException result) {
                stopProgress();
                processErrorResponse(context, result);
            }

            @Override
            public void onReset() {
                stopProgress();
                getViewOptional().startRetry();
            }

            @Override
            public void onDismiss() {
                stopProgress();
                getViewOptional().showRetry();
            }
        });
    }

    public void runSecondaryFlow(Context context) {
        startProgress();
        // The domain is stored before the check, which the primary flow does not do.
        AppPreferences.getInstance(context).setTmpDomain("cm.service.example");
        checkRootThenRun(5, context, new SecureInputCallback() {
            @Override
            public void onSubmit(SdkException result) {
                stopProgress();
                processErrorResponse(context, result);
            }

            @Override
            public void onReset() {
                stopProgress();
                getViewOptional().startRetry();
            }

            @Override
            public void onDismiss() {
                stopProgress();
                getViewOptional().showRetryLimit();
            }
        });
    }
}
