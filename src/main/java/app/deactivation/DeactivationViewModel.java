/*
 * Runs account deactivation for a view that receives progress and result callbacks. deactivate2
 * shows progress, takes the account from ManagerCache and calls sendActivationCode on it; on
 * success it deregisters the account and unregisters the device before reporting success, and on
 * failure it hides progress and passes the error to processErrorResponse. The two overrides turn a
 * custom error code into the view's onError and a network fault into showNetworkError.
 */
package app.deactivation;

import app.account.Account;
import app.account.AuthCallback;
import app.auth.AppPreferences;
import app.auth.ManagerCache;
import app.auth.MissingAccountException;
import app.auth.SpocUtils;
import app.callbacks.ResultCallbacks;
import app.security2.SdkException;

import android.content.Context;

import com.zallador.idport.base.viewmodel.SimpleViewModel;

import timber.log.Timber;

public class DeactivationViewModel extends SimpleViewModel<ResultCallbacks> {
    public void deactivate2(final Context context) {
        getViewOptional().showProgress();
        try {
            final Account account = ManagerCache.getAccount(context);
            account.sendActivationCode(context, null, true, new AuthCallback() {
                @Override
                public void onSuccess() {
                    Timber.d("onDeactivationSuccess");
                    // Deregistration runs first; an exception from unregistering the device is
                    // only logged, so the view still gets hideProgress and onSuccess.
                    account.deregister(context);
                    try {
                        SpocUtils.unregisterDevice(AppPreferences.getInstance(context), context);
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                    getViewOptional().hideProgress();
                    getViewOptional().onSuccess();
                }

                @Override
                public void onError(SdkException e) {
                    Timber.w("onDeactivationFailure");
                    Timber.e(e);
                    getViewOptional().hideProgress();
                    processErrorResponse(context, e);
                }
            });
        } catch (MissingAccountException e) {
            // A missing account is reported to the view as success, not as an error.
            getViewOptional().hideProgress();
            getViewOptional().onSuccess();
        } catch (Exception e) {
            // Any other exception thrown while starting the request ends in a network error on the
            // view.
            Timber.e(e);
            getViewOptional().hideProgress();
            getViewOptional().showNetworkError();
        }
    }

    @Override
    public void handleCustomErrorCode(SdkException e) {
        getViewOptional().onError();
    }

    @Override
    public void handleNetworkException() {
        getViewOptional().showNetworkError();
    }
}
