/*
 * Drives a three-step PIN change screen: the user enters the current PIN, then a new PIN, then the
 * new PIN again. stage decides what submitPin does. The current PIN is checked through an
 * AccountSession created in that first step, and a matching confirmation is sent through the same
 * session with registerPin. firstPin holds the new PIN between the second and third steps, and
 * errorPending makes the next key press hide a shown error. Each server result arrives on a
 * callback that stops progress, clears the input, and then either moves the stage or passes the
 * error to processErrorResponse.
 */
package app.pin;

import android.content.Context;

import app.account.AccountSession;
import app.account.ConfirmCallback;
import app.account.SessionCallback;

import api.client.ApiErrorException;

import auth.CmPinAuthentication;

import com.zallador.idport.base.viewmodel.PinViewModel;
import com.zallador.sensitiveuserinputview.SecureString;

import app.security2.SdkException;

import java.nio.charset.StandardCharsets;

import Outcomes.EitherKt;

import pinview.PinView;

import app.spoc.settings.ConfigClient;
import app.spoc.settings.ConfigSnapshot;

import app.auth.AppPreferences;
import app.auth.ManagerCache;
import app.auth.SpocUtils;

import timber.log.Timber;

public class PinSetupViewModel extends PinViewModel<PinView> {

    private enum PinStage {
        CURRENT,
        NEW,
        CONFIRMATION
    }

    /**
     * Starts at CURRENT; a network error also sends the flow back here.
     */
    private PinStage stage = PinStage.CURRENT;
    /**
     * Copy of the new PIN kept for the confirmation step. It is cleared on a match and set to null
     * on a mismatch.
     */
    private SecureString firstPin = null;
    /**
     * Set only for errors that should vanish on the next digit; the general error leaves it false.
     */
    private boolean errorPending = false;
    /**
     * Created in the CURRENT step and reused by registerNewPin, so the NEW and CONFIRMATION steps
     * depend on an earlier CURRENT submit.
     */
    private AccountSession session;

    @Override
    public void onDigitPressed(char digit) {
        if (errorPending) {
            getViewOptional().hideError();
            errorPending = false;
        }

        super.onDigitPressed(digit);
    }

    @Override
    public void handleCustomErrorCode(SdkException exception) {
        if (exception instanceof ApiErrorException) {
            // Codes 101 and 102 get their own messages, which the next digit clears. Any other
            // code, or an exception that is not an ApiErrorException, shows the general error.
            switch (exception.getCode()) {
                case 101:
                    getViewOptional().showError101();
                    errorPending = true;
                    break;
                case 102:
                    getViewOptional().showError102();
                    errorPending = true;
                    break;
                default:
                    getViewOptional().showGeneralError();
                    break;
            }
        } else {
            getViewOptional().showGeneralError();
        }
    }

    @Override
    public void handleNetworkException() {
        getViewOptional().showNetworkError();
        // Returns to the CURRENT step, so the user re-enters the old PIN and the next submit
        // creates a fresh session.
        stage = PinStage.CURRENT;
        getViewOptional().showCurrentPinLayout();
        getViewOptional().showCurrentPinPrompt();
    }

    @Override
    protected void startProgress() {
        super.startProgress();
        getViewOptional().showProgress();
    }

    @Override
    public void stopProgress() {
        super.stopProgress();
        getViewOptional().hideProgress();
    }

    @Override
    public void onBindView(PinView view) {
        super.onBindView(view);

        // Restores the step's layout when a view is rebound. CURRENT has no case, so the view
        // keeps the layout it was bound with.
        switch (stage) {
            case NEW:
                getViewOptional().showNewPinLayout();
                getViewOptional().showNewPinPrompt();
                getViewOptional().updatePinStage();
                break;
            case CONFIRMATION:
                getViewOptional().showNewPinLayout();
                getViewOptional().showConfirmPinPrompt();
                getViewOptional().updatePinStage();
                break;
        }
    }

    public void submitPin(Context context) {
        try {
            switch (stage) {
                case CURRENT:
                    startProgress();
                    session = ManagerCache.getAccount(context).createSession(context);
                    verifyCurrentPin(context);
                    break;
                case NEW:
                    // Any failure to read the tenant config counts as invalid here, so the user
                    // sees the invalid-PIN error rather than the general one.
                    if (validatePin(context, new String(pin.toCharArray()))) {
                        // firstPin gets its own clone, so it stays independent of pin, which the
                        // next input reuses.
                        firstPin = pin.clone();
                        releasePin();
                        stage = PinStage.CONFIRMATION;
                        getViewOptional().clearPinInput();
                        getViewOptional().showConfirmPinPrompt();
                        getViewOptional().updatePinStage();
                    } else {
                        errorPending = true;
                        releasePin();
                        getViewOptional().clearPinInput();
                        getViewOptional().showInvalidPinError();
                    }
                    break;
                case CONFIRMATION:
                    // Set back to NEW before comparing, so both a mismatch and a failed
                    // registration return the user to choosing a new PIN.
                    stage = PinStage.NEW;
                    if (pin.equals(firstPin)) {
                        // Clears only the stored copy; pin still holds the same digits, and
                        // registerNewPin sends them.
                        firstPin.clear();
                        startProgress();
                        registerNewPin(context);
                    } else {
                        firstPin = null;
                        releasePin();
                        getViewOptional().clearPinInput();
                        errorPending = true;
                        getViewOptional().showPinMismatchError();
                    }
                    break;
            }
        } catch (Exception exception) {
            // Any exception here, including failure to create the session, ends progress and shows
            // the general error without a further stage change.
            Timber.e(exception);
            stopProgress();
            releasePin();
            getViewOptional().clearPinInput();
            getViewOptional().showGeneralError();
        }
    }

    private void verifyCurrentPin(final Context context) {
        // The PIN is passed as its UTF-8 bytes.
        CmPinAuthentication auth = new CmPinAuthentication(pin.encode(StandardCharsets.UTF_8));

        session.updatePin(auth, new SessionCallback() {
            @Override
            public void onSuccess() {
                stopProgress();
                releasePin();
                getViewOptional().clearPinInput();
                SpocUtils.resetState(context);
                // Moving to NEW only after the server accepts the current PIN keeps a wrong
                // current PIN in the CURRENT step.
                stage = PinStage.NEW;
                getViewOptional().showNewPinLayout();
                getViewOptional().showNewPinPrompt();
                getViewOptional().updatePinStage();
            }

            @Override
            public void onError(SdkException exception) {
                Timber.e(exception);
                stopProgress();
                releasePin();
                getViewOptional().clearPinInput();
                processErrorResponse(context, exception);
            }
        });
    }

    private void registerNewPin(final Context context) {

        CmPinAuthentication auth = new CmPinAuthentication(pin.encode(StandardCharsets.UTF_8));
        // Clears the entry once the auth object has been built from its bytes.
        pin.clear();

        session.registerPin(auth, new ConfirmCallback() {
            @Override
            public void onSuccess() {
                stopProgress();
                getViewOptional().onPinChanged();
            }

            @Override
            public void onError(SdkException exception) {
                stopProgress();
                releasePin();
                getViewOptional().clearPinInput();
                processErrorResponse(context, exception);
            }
        });
    }

    /**
     * Returns false on any exception: a ConfigClient that can't be created, no config for the
     * temporary domain, or a failed read of pinLength. Only a found config reaches
     * SpocUtils.isValidPin.
     */
    private boolean validatePin(Context context, String ussdPin) {
        try {
            ConfigClient client = EitherKt.getOrElse(ConfigClient.create(context), error -> createSpocManager(error));
            String tenantName = AppPreferences.getInstance(context).getTmpDomain();
            ConfigSnapshot state = client.getConfig(tenantName);
            if (state == null) {
                throw new RuntimeException("SpocConfig not found for domain: " + tenantName);
            } else {
                return SpocUtils.isValidPin(ussdPin, state.getInt("pinLength"));
            }
        } catch (Exception exception) {
            Timber.e(exception);
            return false;
        }
    }

    /**
     * Always throws, so getOrElse never yields a client from it. The Object return type only fits
     * the lambda, and validatePin catches the exception.
     */
    private static Object createSpocManager(Object error) {
        throw new RuntimeException("Failed to create SpocManager instance.");
    }
}
