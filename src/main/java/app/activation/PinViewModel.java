/*
 * View-model for a two-pass PIN creation screen that drives a MenuView. The first submitPin checks
 * the PIN against the domain's configured rules; if it passes, the PIN is kept in pinValue and
 * awaitingConfirm is set. The second submitPin compares the re-entered PIN with that copy. On a
 * match it finishes the transaction with a keepInstances payload read from the arguments in
 * onCreate. A weak or mismatched PIN clears the entry and sets pinChanged, so the next digit first
 * restores the welcome state.
 */
package app.activation;

import android.content.Context;
import android.os.Bundle;

import app.account.AccountApi;
import app.auth.AppPreferences;
import app.auth.AuthFlow;
import app.auth.SpocUtils;
import callback.SecureInputStep;
import auth.CmPinAuthentication;
import app.security2.SdkException;
import app.spoc.settings.ConfigSnapshot;
import app.spoc.settings.ConfigClient;
import Outcomes.EitherKt;
import app.view.MenuView;

import com.zallador.sensitiveuserinputview.SecureString;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import timber.log.Timber;

public class PinViewModel extends com.zallador.idport.base.viewmodel.PinViewModel<MenuView> {

    /**
     * This holds the first-pass PIN until the second pass compares against it, and it is reset to
     * null on a mismatch.
     */
    private SecureString pinValue = null;
    private boolean awaitingConfirm = false;
    /**
     * pinChanged is set after a weak or mismatched PIN and cleared by the next onDigitPressed.
     */
    private boolean pinChanged = false;
    private boolean keepInstances = false;

    private void submitActivation(Context context, SecureString inputState2) {
        try {
            AccountApi client = AccountApi.getInstance(context);
            // The body is built from the boolean. For example, with keepInstances true the payload
            // is {"keepInstances": true}.
            JSONObject payload = new JSONObject("{\"keepInstances\": " + keepInstances + "}");
            SecureInputStep callback = new SecureInputStep() {
                @Override
                public void onStep(SdkException exception) {
                    Timber.d("onFinishFailure");
                    Timber.e(exception);
                    stopProgress();
                    getViewOptional().hideLoading();
                    processErrorResponse(context, exception);
                }

                @Override
                public void onComplete() {
                    Timber.d("onFinishSuccess");
                    AuthFlow.requestFcmToken(context);
                    // On success, the token request and SpocUtils.resetState both run before
                    // progress stops and the menu appears.
                    SpocUtils.resetState(context);
                    stopProgress();
                    getViewOptional().hideLoading();
                    getViewOptional().showMenu();
                }
            };
            // The entry buffer passed in from submitPin is encoded and then cleared here, so the
            // view model's pin is emptied before finishTransaction runs.
            CmPinAuthentication auth = new CmPinAuthentication(inputState2.encode(StandardCharsets.UTF_8));
            inputState2.clear();
            AuthFlow.finishTransaction(client, payload, auth, callback);
        } catch (Exception e) {
            Timber.e(e);
            stopProgress();
            getViewOptional().hideLoading();
            getViewOptional().showSplash();
        }
    }

    private boolean isPinValid(Context context, String inputValue) {
        // This returns false for any exception: a config client that cannot be created (the
        // getOrElse fallback throws), or no config for the stored temporary domain. submitPin then
        // treats such a case exactly like a weak PIN.
        try {
            ConfigClient manager = EitherKt.getOrElse(ConfigClient.create(context),
                    error -> failSpocManagerCreation(error));
            String domain = AppPreferences.getInstance(context).getTmpDomain();
            ConfigSnapshot settings = manager.getConfig(domain);
            if (settings == null) {
                throw new RuntimeException("SpocConfig not found for domain: " + domain);
            }
            // The PIN is valid only when SpocUtils.isWeakPin returns false for it, given the
            // domain's pinLength setting.
            return !SpocUtils.isWeakPin(inputValue, settings.getInt("pinLength"));
        } catch (Exception e) {
            Timber.e(e);
            return false;
        }
    }

    @Override
    public void onDigitPressed(char value) {
        if (pinChanged) {
            getViewOptional().showWelcome();
            pinChanged = false;
        }
        super.onDigitPressed(value);
    }

    @Override
    public void handleNetworkException() {
        getViewOptional().clearDots();
        getViewOptional().hideMenu();
        getViewOptional().showNetworkError();
    }

    @Override
    public void onCreate(Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(arguments, savedInstanceState);
        // The arguments must be non-null here, and keepInstances defaults to false when the key
        // is absent.
        keepInstances = arguments.getBoolean("keepInstances", false);
    }

    @Override
    public void onBindView(MenuView menuView) {
        super.onBindView(menuView);
        // If the view is rebound while waiting for confirmation, the tutorial is shown again so
        // the screen matches the second pass.
        if (awaitingConfirm) {
            getViewOptional().showTutorial();
        }
    }

    public void submitPin(Context context) {
        if (awaitingConfirm) {
            // awaitingConfirm is cleared before comparing, so after either a match or a mismatch
            // the next submit starts a new first pass.
            awaitingConfirm = false;
            if (pin.equals(pinValue)) {
                startProgress();
                getViewOptional().blockBack();
                submitActivation(context, pin);
            } else {
                pinValue = null;
                releasePin();
                getViewOptional().clearDots();
                pinChanged = true;
                getViewOptional().openSettings();
            }
        } else {
            String pinStr = new String(pin.toCharArray());
            // A failed check keeps awaitingConfirm false, so the user stays on the first pass and
            // pinValue is not set.
            if (!isPinValid(context, pinStr)) {
                pinChanged = true;
                releasePin();
                getViewOptional().clearDots();
                getViewOptional().showWeakPinWarning();
            } else {
                pinValue = pin.clone();
                releasePin();
                awaitingConfirm = true;
                getViewOptional().clearDots();
                getViewOptional().showTutorial();
            }
        }
    }

    // Fallback used when the SpocManager cannot be created; always throws.
    private static Object failSpocManagerCreation(Object error) {
        throw new RuntimeException("Failed to create SpocManager instance.");
    }

    @Override
    public void handleCustomErrorCode(SdkException exception) {
        // Every custom error code leads to the splash screen, whatever its value.
        getViewOptional().showSplash();
    }
}
