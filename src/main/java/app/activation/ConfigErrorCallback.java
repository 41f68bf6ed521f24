/*
 * Receives the outcome of the root-check property fetch that ConfigUpdateCallback starts. Every
 * case stops the presenter's progress first. An error goes to processErrorResponse, a reset
 * returns to the activation step, and a dismiss continues activation with the original account,
 * all reached through the CertDownloadCallback.
 */
package app.activation;

import app.security2.SdkException;

import callback.SecureInputCallback;

import timber.log.Timber;

class ConfigErrorCallback implements SecureInputCallback {
    final ConfigUpdateCallback updateCallback;

    @Override
    public void onSubmit(SdkException result) {
        Timber.e(result);
        updateCallback.certCallback.presenter.stopProgress();
        updateCallback.certCallback.presenter.processErrorResponse(updateCallback.certCallback.context, result);
    }

    @Override
    public void onReset() {
        updateCallback.certCallback.presenter.stopProgress();
        updateCallback.certCallback.presenter.getViewOptional().showActivationStep();
    }

    @Override
    public void onDismiss() {
        updateCallback.certCallback.presenter.stopProgress();
        updateCallback.certCallback.presenter.getViewOptional().continueActivation(updateCallback.certCallback.account);
    }

    ConfigErrorCallback(ConfigUpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
    }
}
