/*
 * Renames the device. The name is validated locally, then sent through the account's sendPaymentTo
 * under ConfigKey.NAME, and it is saved in AppPreferences only after that request succeeds. A
 * validation failure is reported to the view and sends nothing. Server errors go to the base
 * class's processErrorResponse.
 */
package app.online;

import android.content.Context;
import android.text.TextUtils;

import java.util.Set;

import app.account.Account;
import app.account.ActionCallback;
import app.auth.AppPreferences;
import app.auth.ManagerCache;
import app.config3.ConfigKey;
import app.security2.SdkException;
import app.security2.StringValidator;
import transaction.ui.ActivationView;

import com.zallador.idport.base.viewmodel.ErrorHandlingViewModel;

import timber.log.Timber;

public class UpdateNameViewModel extends ErrorHandlingViewModel<ActivationView> {
    /**
     * Accepts a name only if it passes hasValidLength with bounds 3 and 64 and no invalid
     * characters are found. A length failure calls showSuccess5. Found invalid characters are
     * shown to the user joined with ", ".
     */
    private boolean validateName(String name) {
        boolean result;
        StringValidator validator = new StringValidator();

        if (validator.hasValidLength(name, 3, 64)) {
            Set<String> invalidChars = validator.getInvalidChars(name);

            if (invalidChars.isEmpty()) {
                result = true;
            } else {
                getViewOptional().showMessage(TextUtils.join(", ", invalidChars));
                result = false;
            }
        } else {
            getViewOptional().showSuccess5();
            result = false;
        }

        return result;
    }

    public void updateName(Context context, String name) {
        if (validateName(name)) {
            startProgress();
            try {
                AppPreferences appPrefs = AppPreferences.getInstance(context);
                Account account = ManagerCache.getAccount(context);
                // The callback captures appPrefs and name, so the name saved locally is exactly
                // the one that was sent.
                account.sendPaymentTo(context, ConfigKey.NAME, name, new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        Timber.d("onUpdatePropertySuccess");
                        appPrefs.setDeviceName(name);
                        stopProgress();
                        getViewOptional().hideProgress3();
                    }

                    @Override
                    public void onError(SdkException e) {
                        Timber.w("onUpdatePropertyFailure");
                        Timber.e(e);
                        stopProgress();
                        processErrorResponse(context, e);
                    }
                });
            } catch (Exception e) {
                Timber.e(e);
                stopProgress();
                getViewOptional().showLoading();
            }
        }
    }

    @Override
    public void handleCustomErrorCode(SdkException e) {
        // Code 313 offers a retry. Every other code shows the loading view, the same view used
        // when the request cannot be started at all.
        if (e.getCode() == 313) {
            getViewOptional().showRetry();
        } else {
            getViewOptional().showLoading();
        }
    }

    @Override
    public void handleNetworkException() {
        getViewOptional().showNetworkError();
    }
}
