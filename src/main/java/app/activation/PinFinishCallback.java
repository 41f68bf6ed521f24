/*
 * Second-stage callback for the finish transaction started in PinConfirmCallback.onSecureInput. It
 * reaches the view model and context through that callback's fields. Both outcomes stop progress
 * and hide loading. A failure then goes to processErrorResponse. Success first calls
 * AuthFlow.requestFcmToken and ends by showing the password hint.
 */
package app.activation;

import app.auth.AuthFlow;
import callback.SecureInputStep;
import app.security2.SdkException;

import timber.log.Timber;

class PinFinishCallback implements SecureInputStep {

    final PinConfirmCallback confirmCallback;

    @Override
    public void onStep(SdkException exception) {
        Timber.d("onFinishFailure");
        Timber.e(exception);
        confirmCallback.viewModel.stopProgress();
        confirmCallback.viewModel.getViewOptional().hideLoading();
        confirmCallback.viewModel.processErrorResponse(confirmCallback.context, exception);
    }

    @Override
    public void onComplete() {
        Timber.d("onFinishSuccess");
        AuthFlow.requestFcmToken(confirmCallback.context);
        confirmCallback.viewModel.stopProgress();
        confirmCallback.viewModel.getViewOptional().hideLoading();
        confirmCallback.viewModel.getViewOptional().showPasswordHint();
    }

    PinFinishCallback(PinConfirmCallback confirmCallback) {
        this.confirmCallback = confirmCallback;
    }
}
