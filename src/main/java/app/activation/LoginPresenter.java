/*
 * Signs in with a username and PIN read from the screen arguments. login wraps the PIN in a
 * SecureString and starts authentication with three callback sets. The SDK handler reports codes
 * and errors to the view. The secure-input listener turns the entered code into a PIN
 * authentication and finishes the transaction. The step callbacks report that transaction's errors
 * or completion. Errors from all three are passed to the inherited processErrorResponse.
 */
package app.activation;

import api.client.ApiErrorException;

import app.account.AccountApi;
import app.auth.AuthFlow;
import app.security2.SdkException;
import app.view.CodeEntryView;

import android.content.Context;
import android.os.Bundle;

import com.zallador.idport.base.viewmodel.MaskedValueViewModel;
import com.zallador.sensitiveuserinputview.SecureString;

import callback.SecureInputHandler;
import callback.SecureInputListener;
import callback.SecureInputStep;

import auth.CmPinAuthentication;

import java.nio.charset.StandardCharsets;

import timber.log.Timber;

/**
 * Handles account sign-in.
 */
public class LoginPresenter extends MaskedValueViewModel<CodeEntryView> {

    /**
     * AuthFlow calls this when authentication cannot start. Unlike the catch in startLogin, it
     * does not show the general error itself.
     */
    private void onInitFailure(Context context, SdkException e) {
        Timber.w("onInitFailure");
        Timber.e(e);
        processErrorResponse(context, e);
    }

    private void startLogin(Context context) {
        try {
            // pinCode is set only in onCreate. If it is null, toCharArray throws
            // NullPointerException, and the catch below turns that into the general error.
            SecureString secureString = new SecureString(pinCode.toCharArray());
            AuthFlow.startAuthentication(context, username, secureString, createSdkCallbacks(context), createLoginCallbacks(context), (exception) -> onInitFailure(context, exception));
        } catch (Exception e) {
            Timber.e(e);
            getViewOptional().showGeneralError();
        }
    }


    @Override
    public void handleCustomErrorCode(SdkException e) {
        // Only ApiErrorException codes are mapped. For example, code 102 shows the expired-code
        // message, while an unlisted code or any other SdkException shows the general error.
        if (e instanceof ApiErrorException) {
            switch (e.getCode()) {
                case 44:
                    getViewOptional().resetActivation();
                    break;
                case 101:
                    getViewOptional().showCodeResend();
                    break;
                case 102:
                    getViewOptional().showCodeExpired();
                    break;
                case 105:
                    getViewOptional().showCodeAccepted();
                    break;
                case 106:
                    getViewOptional().clearCodeInput();
                    break;
                case 310:
                    getViewOptional().showCodeInput();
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
    public void onCreate(Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(arguments, savedInstanceState);
        if (arguments != null) {
            // All three values come only from the arguments, and missing keys leave them null.
            // onBindView checks username and PIN but not spocConfId.
            username = arguments.getString("username", null);
            pinCode = arguments.getString("pin", null);
            spocConfId = arguments.getString("spoc_conf_id", null);
        }
    }

    @Override
    public void onBindView(CodeEntryView codeEntry) {
        super.onBindView(codeEntry);
        // If either value is missing, the view reports missing arguments instead of showing
        // credentials, so mask() runs only when both are set.
        if (username == null || pinCode == null) {
            getViewOptional().onMissingArguments();
        } else {
            getViewOptional().showCredentials(username, mask());
        }
    }

    private SecureInputListener createLoginCallbacks(Context context) {
        return new SecureInputListener() {
            @Override
            public void onSecureInput(AccountApi profile, SecureString code) {
                final CmPinAuthentication cmAuth;
                // The code is encoded to UTF-8 bytes for the authentication and then cleared, so
                // the SecureString must not be read after this point.
                cmAuth = new CmPinAuthentication(code.encode(StandardCharsets.UTF_8));
                code.clear();
                // Errors and completion of this transaction come back through the step callbacks
                // from createErrorCallbacks.
                AuthFlow.finishTransaction(profile, null, cmAuth, createErrorCallbacks(context));
            }

            @Override
            public void onSecureValue(SecureString code) {
                stopProgress();
                getViewOptional().setCode(code);
            }

            @Override
            public void onCancel() {
                stopProgress();
                getViewOptional().focusCodeInput();
            }

            @Override
            public void onClear() {
                getViewOptional().showCodeHint();
            }

            @Override
            public void onResult(SdkException e) {
                processErrorResponse(context, e);
            }
        };
    }

    private SecureInputStep createErrorCallbacks(Context context) {
        return new SecureInputStep() {
            @Override
            public void onStep(SdkException e) {
                processErrorResponse(context, e);
            }

            @Override
            public void onComplete() {
                getViewOptional().hideCodeInput();
            }
        };
    }

    private SecureInputHandler createSdkCallbacks(Context context) {
        return new SecureInputHandler() {
            @Override
            public void onStart() {
                getViewOptional().showGeneralError();
            }

            @Override
            public void onValue(SdkException result) {
                processErrorResponse(context, result);
            }

            @Override
            public void onCode(int codeType, String codeId) {
                getViewOptional().showCodeError(codeType, codeId);
            }

            @Override
            public void onSecureCode(int codeType, String codeId, SecureString scrambledCode) {
                getViewOptional().showCodeResult(codeType, codeId, scrambledCode);
            }
        };
    }

    @Override
    public void handleNetworkException() {
        getViewOptional().showNetworkError();
    }

    /**
     * Each call starts a new authentication with new callback objects, and earlier ones are not
     * cancelled here.
     */
    public void login(Context context) {
        startLogin(context);
    }
}
