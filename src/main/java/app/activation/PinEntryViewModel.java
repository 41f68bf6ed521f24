/*
 * View-model that confirms a PIN through AuthFlow.confirmPin and drives a PasswordView from the
 * result. onCreate reads from the arguments whether a new PIN is required and, when it is not, an
 * activation code. submitPin shows loading, starts progress and hands the inherited pin plus those
 * values to sendPin. The PinConfirmCallback built there reports back through stopProgress, the
 * view and processErrorResponse. pinDirty makes the next digit clear the shown password, and
 * loading is a separate display flag flipped by toggleLoading.
 */
package app.activation;

import android.content.Context;
import android.os.Bundle;

import api.client.ApiErrorException;

import app.account.AccountApi;
import app.auth.AuthFlow;
import app.security2.SdkException;
import app.view.PasswordView;

import com.zallador.idport.base.viewmodel.PinViewModel;
import com.zallador.sensitiveuserinputview.SecureString;

import timber.log.Timber;

public class PinEntryViewModel extends PinViewModel<PasswordView> {

    private boolean pinDirty;
    private boolean newPinRequired;
    private boolean loading = false;
    private SecureString activationCode = null;

    /**
     * This only undoes what toggleLoading turned on. If loading is already false it returns
     * without touching the view, so a second call does nothing.
     */
    private void hideLoading() {
        if (!loading) {
            return;
        }
        getViewOptional().hideProgress();
        getViewOptional().showPasswordRequired();
        loading = false;
    }

    private void sendPin(Context context, SecureString inputState) {
        // Exceptions thrown while getting the client or starting the confirmation are logged, and
        // the password input is enabled again. Outcomes reported later arrive through
        // PinConfirmCallback instead.
        try {
            AccountApi client = AccountApi.getInstance(context);
            boolean hasFingerprint = AuthFlow.hasFingerprint(context);
            PinConfirmCallback callback = new PinConfirmCallback(this, context);
            AuthFlow.confirmPin(client, inputState, activationCode, newPinRequired, hasFingerprint, callback);
        } catch (Exception e) {
            Timber.e(e);
            stopProgress();
            getViewOptional().hideLoading();
            getViewOptional().enablePasswordInput();
        }
    }

    @Override
    public void onDigitPressed(char value) {
        // After setPinDirty(true), the first new digit clears the old password before it is passed
        // to the base class. The flag is then reset, so later digits are added normally.
        if (pinDirty) {
            getViewOptional().clearPassword();
            pinDirty = false;
        }
        super.onDigitPressed(value);
    }

    @Override
    public void handleCustomErrorCode(SdkException exception) {
        // Only ApiErrorException codes 101 to 104 get specific view states, and 103 and 104 share
        // one. Any other code, or any other exception type, just enables password input again.
        if (exception instanceof ApiErrorException) {
            switch (exception.getCode()) {
                case 101:
                    getViewOptional().hidePasswordError();
                    break;
                case 102:
                    getViewOptional().showPasswordStrength();
                    break;
                case 103:
                case 104:
                    getViewOptional().showPasswordRules();
                    break;
                default:
                    getViewOptional().enablePasswordInput();
                    break;
            }
        } else {
            getViewOptional().enablePasswordInput();
        }
    }

    @Override
    public void onCreate(Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(arguments, savedInstanceState);
        if (arguments != null) {
            // Defaults to true when the key is absent. If arguments is null, newPinRequired keeps
            // its field default false while activationCode stays null.
            newPinRequired = arguments.getBoolean("new_pin_required", true);
            // The activation code is read only when no new PIN is required. Otherwise it stays
            // null and confirmPin receives null.
            if (!newPinRequired) {
                activationCode = arguments.getParcelable("activation_code");
            }
        }
    }

    public void submitPin(Context context) {
        getViewOptional().showLoading();
        startProgress();
        sendPin(context, pin);
    }

    /**
     * Each call flips the state. Starting from false, a call shows the mismatch and saved messages
     * and sets loading. The next call goes through hideLoading, which hides progress, shows the
     * required message and clears the flag.
     */
    public void toggleLoading() {
        if (loading) {
            hideLoading();
        } else {
            getViewOptional().showPasswordMismatch();
            getViewOptional().showPasswordSaved();
            loading = true;
        }
    }

    @Override
    public void handleNetworkException() {
        getViewOptional().showNetworkError();
    }

    public void setPinDirty(boolean flag) {
        pinDirty = flag;
    }
}
