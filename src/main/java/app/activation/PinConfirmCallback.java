/*
 * Listener that PinEntryViewModel.sendPin passes to AuthFlow.confirmPin, so it receives each
 * outcome of the PIN confirmation. Every outcome first stops the view model's progress and then
 * updates its view. When secure input arrives, it starts a finish transaction whose result goes to
 * a PinFinishCallback. The view model and context are package-visible fields because
 * PinFinishCallback reads them directly.
 */
package app.activation;

import android.content.Context;

import app.account.AccountApi;
import app.auth.AuthFlow;
import callback.SecureInputListener;
import callback.SecureInputStep;
import auth.CmPinAuthentication;
import app.security2.SdkException;

import com.zallador.sensitiveuserinputview.SecureString;

import java.nio.charset.StandardCharsets;

import timber.log.Timber;

class PinConfirmCallback implements SecureInputListener {

    final PinEntryViewModel viewModel;

    final Context context;

    @Override
    public void onSecureInput(AccountApi client, SecureString inputState2) {
        SecureInputStep callback = new PinFinishCallback(this);
        // The PIN is encoded to UTF-8 bytes for the authenticator before the secure string is
        // cleared. The clear must stay after the encode, or the authenticator would get the
        // emptied value.
        CmPinAuthentication auth = new CmPinAuthentication(inputState2.encode(StandardCharsets.UTF_8));
        inputState2.clear();
        // A null payload is passed, unlike PinViewModel's activation, which sends a keepInstances
        // body.
        AuthFlow.finishTransaction(client, null, auth, callback);
    }

    @Override
    public void onSecureValue(SecureString inputState) {
        viewModel.stopProgress();
        viewModel.getViewOptional().setPassword(inputState);
    }

    @Override
    public void onClear() {
        viewModel.stopProgress();
        viewModel.getViewOptional().hideLoading();
        viewModel.getViewOptional().showPasswordError();
    }

    @Override
    public void onResult(SdkException exception) {
        Timber.w("onConfirmFailure");
        Timber.e(exception);
        viewModel.stopProgress();
        viewModel.getViewOptional().hideLoading();
        viewModel.processErrorResponse(context, exception);
    }

    @Override
    public void onCancel() {
        viewModel.stopProgress();
        viewModel.getViewOptional().disablePasswordInput();
    }

    PinConfirmCallback(PinEntryViewModel viewModel, Context context) {
        this.viewModel = viewModel;
        this.context = context;
    }
}
