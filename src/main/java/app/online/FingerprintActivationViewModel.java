/*
 * Turns on fingerprint sign-in for the account after the user has entered a PIN. enableFingerprint
 * shows progress, wraps the entered PIN as UTF-8 bytes in a PIN authentication and asks the cached
 * account to sign with the fingerprint method. Success records the permission in preferences and
 * hides both progress indicators. SDK errors are passed to the base class's processErrorResponse,
 * and this class supplies the custom-code and network-error reactions.
 */
package app.online;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import app.account.Account;
import app.account.CompletionCallback;
import app.auth.AppPreferences;
import app.auth.ManagerCache;
import auth.CmPinAuthentication;
import app.security2.AuthenticationMethod;
import app.security2.SdkException;
import transaction.ui.PinEntryView;

import com.zallador.idport.base.viewmodel.PinViewModel;

import timber.log.Timber;

public class FingerprintActivationViewModel extends PinViewModel<PinEntryView> {
    private void activateFingerprint(final Context context) {
        try {
            getViewOptional().showProgress();
            // pin comes from the PinViewModel base. A synchronous failure here or in the account
            // lookup lands in the catch block, which shows a plain PIN error instead of going
            // through processErrorResponse.
            final CmPinAuthentication authentication = new CmPinAuthentication(pin.encode(StandardCharsets.UTF_8));
            Account account = ManagerCache.getAccount(context);
            account.signWithBiometric(context, AuthenticationMethod.FINGERPRINT, authentication, new CompletionCallback() {
                @Override
                public void onSuccess() {
                    Timber.d("onFpActivationSuccess");
                    // The preference is set only once the SDK confirms activation, so a failed
                    // attempt leaves fingerprint disabled.
                    AppPreferences.getInstance(context).setAllowFingerprint(true);
                    getViewOptional().hideProgress();
                    getViewOptional().hideProgress4();
                }

                @Override
                public void onError(SdkException e) {
                    Timber.w("onFpActivationFailure");
                    Timber.e(e);
                    // Both failure paths call the base's releasePin before updating the view.
                    releasePin();
                    getViewOptional().hideProgress();
                    processErrorResponse(context, e);
                }
            });
        } catch (Exception e) {
            Timber.e(e);
            releasePin();
            getViewOptional().hideProgress();
            getViewOptional().showPinError();
        }
    }

    @Override
    public void handleCustomErrorCode(SdkException e) {
        // Code 101 prompts for the PIN again and 102 clears the entered PIN. Any other code, such
        // as 500, shows a generic PIN error.
        switch (e.getCode()) {
            case 101:
                getViewOptional().showPinPrompt();
                break;

            case 102:
                getViewOptional().clearPin();
                break;

            default:
                getViewOptional().showPinError();
                break;
        }
    }

    @Override
    public void handleNetworkException() {
        getViewOptional().showNetworkError();
    }

    public void enableFingerprint(Context context) {
        activateFingerprint(context);
    }
}
