/*
 * View-model that starts authentication for a username read from the arguments and drives a
 * PinEntryView from what the flow reports. initialize shows loading, starts progress and gives
 * AuthFlow.startAuthentication three handlers: a SecureInputHandler for codes and validation
 * results, a SecureInputListener that finishes the transaction once secure input arrives, and a
 * lambda for initialization failures. Every handler stops progress and hides loading before its
 * own view update. Error paths end in processErrorResponse or in the cancelled state.
 */
package app.activation;

import android.content.Context;
import android.os.Bundle;

import api.client.ApiErrorException;

import app.account.AccountApi;
import app.auth.AuthFlow;
import callback.SecureInputHandler;
import callback.SecureInputListener;
import callback.SecureInputStep;
import auth.CmPinAuthentication;
import app.security2.SdkException;
import app.view.PinEntryView;

import com.zallador.idport.base.viewmodel.PinViewModel;
import com.zallador.sensitiveuserinputview.SecureString;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import timber.log.Timber;

public class UsernameViewModel extends PinViewModel<PinEntryView> {

    private boolean loading = false;
    /**
     * This stays null until onCreate finds a username argument. Null arguments or a missing key
     * leave it null when it is passed to startAuthentication.
     */
    private String username = null;

    /**
     * This does nothing unless toggleLoading has set loading. Otherwise it hides progress, shows
     * the resend option and clears the flag.
     */
    private void resetLoading() {
        if (!loading) {
            return;
        }
        getViewOptional().hideProgress();
        getViewOptional().showResend();
        loading = false;
    }

    private void handleInitFailure(Context context, SdkException exception) {
        Timber.w("onInitFailure");
        Timber.e(exception);
        stopProgress();
        getViewOptional().hideLoading();
        processErrorResponse(context, exception);
    }

    public void initialize(Context context) {
        getViewOptional().showLoading();
        startProgress();

        // An exception thrown while setting up or starting authentication is caught below and
        // shows the cancelled state. Failures the flow reports later go through handleInitFailure
        // or the listeners instead.
        try {
            // SecureInputHandler onStart / onValue listener
            SecureInputHandler inputListener = createErrorCallback(context);

            // SecureInputListener onClear / onSecureInput listener
            SecureInputListener eventListener = createConfirmCallback(context);

            // The inherited pin is passed together with the username, and the context is captured
            // by every handler for later processErrorResponse calls.
            AuthFlow.startAuthentication(context, username, pin, inputListener, eventListener, (ex) -> handleInitFailure(context, ex));
        } catch (Exception e) {
            Timber.e(e);
            stopProgress();
            getViewOptional().hideLoading();
            getViewOptional().showCancelled();
        }
    }

    /**
     * Starting from false, a call shows the success and code-sent messages and sets loading. The
     * next call resets it through resetLoading.
     */
    public void toggleLoading() {
        if (loading) {
            resetLoading();
        } else {
            getViewOptional().showSuccess3();
            getViewOptional().showCodeSent();
            loading = true;
        }
    }

    @Override
    public void handleCustomErrorCode(SdkException exception) {
        // ApiErrorException codes 101, 102, 310, 105 and 106 each trigger one view reaction. Any
        // other code, and any other exception type, shows the cancelled state.
        if (exception instanceof ApiErrorException) {
            switch (exception.getCode()) {
                case 101:
                    getViewOptional().showRetryDialog();
                    break;
                case 102:
                    getViewOptional().showPinSet();
                    break;
                case 310:
                    getViewOptional().showPinError();
                    break;
                case 105:
                    getViewOptional().lockInput();
                    break;
                case 106:
                    getViewOptional().clearPin();
                    break;
                default:
                    getViewOptional().showCancelled();
                    break;
            }
        } else {
            getViewOptional().showCancelled();
        }
    }

    @Override
    public void onCreate(Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(arguments, savedInstanceState);
        if (arguments != null) {
            username = arguments.getString("username");
        }
    }

    private SecureInputListener createConfirmCallback(Context context) {
        return new SecureInputListener() {
            @Override
            public void onSecureInput(AccountApi client, SecureString inputState2) {
                // The finish transaction is sent with a null payload.
                JSONObject payload = null;
                SecureInputStep callback = UsernameViewModel.getFinishCallback(UsernameViewModel.this);
                // Encoding comes before the clear, so the authenticator gets the PIN bytes and the
                // secure string is emptied before finishTransaction is called.
                CmPinAuthentication auth = new CmPinAuthentication(inputState2.encode(StandardCharsets.UTF_8));
                inputState2.clear();
                AuthFlow.finishTransaction(client, payload, auth, callback);
            }

            @Override
            public void onSecureValue(SecureString inputState) {
                stopProgress();
                getViewOptional().showEnteredPin(inputState);
            }

            @Override
            public void onClear() {
                stopProgress();
                getViewOptional().hideLoading();
                getViewOptional().showFingerprintPrompt();
            }

            // Unlike onClear and onCancel, this path also shows the PIN prompt and passes the
            // exception to processErrorResponse.
            @Override
            public void onResult(SdkException exception) {
                stopProgress();
                getViewOptional().hideLoading();
                getViewOptional().showPinPrompt();
                processErrorResponse(context, exception);
            }

            @Override
            public void onCancel() {
                stopProgress();
                getViewOptional().hideLoading();
                getViewOptional().showKeepInstances();
            }
        };
    }

    /**
     * A failed finish shows the cancelled state without looking at the exception. A successful one
     * hides the retry dialog.
     */
    private SecureInputStep createFinishCallback() {
        return new SecureInputStep() {
            @Override
            public void onStep(SdkException exception) {
                stopProgress();
                getViewOptional().hideLoading();
                getViewOptional().showCancelled();
            }

            @Override
            public void onComplete() {
                stopProgress();
                getViewOptional().hideLoading();
                getViewOptional().hideRetryDialog();
            }
        };
    }

    /**
     * onCode and onSecureCode pass the code and message, plus the secure result for onSecureCode,
     * on to the view. onValue handles its exception the same way as the listener's onResult, and
     * onStart shows the cancelled state.
     */
    private SecureInputHandler createErrorCallback(Context context) {
        return new SecureInputHandler() {
            @Override
            public void onCode(int code, String message) {
                stopProgress();
                getViewOptional().hideLoading();
                getViewOptional().showAttemptsLeft(code, message);
            }

            @Override
            public void onValue(SdkException exception) {
                stopProgress();
                getViewOptional().hideLoading();
                getViewOptional().showPinPrompt();
                processErrorResponse(context, exception);
            }

            @Override
            public void onSecureCode(int code, String message, SecureString result) {
                stopProgress();
                getViewOptional().hideLoading();
                getViewOptional().showValidationResult(code, message, result);
            }

            @Override
            public void onStart() {
                stopProgress();
                getViewOptional().hideLoading();
                getViewOptional().showCancelled();
            }
        };
    }

    /**
     * The anonymous listener uses this to get a finish callback bound to the given view model.
     * Each call builds a new instance.
     */
    static SecureInputStep getFinishCallback(UsernameViewModel viewModel) {
        return viewModel.createFinishCallback();
    }

    @Override
    public void handleNetworkException() {
        getViewOptional().showNetworkError();
    }
}
