/*
 * Wraps a caller-supplied FingerprintFlow and runs its registerFingerprint step through the
 * inherited execute, reporting completion or an SdkException to a CompletionCallback. getService
 * returns the same flow object for direct use.
 */
package app.bridge;

import app.security2.AsyncTaskRunner;
import app.security2.AuthenticationMethod;
import app.security2.ResultAsyncTask;
import app.security2.SdkException;

import app.account.CompletionCallback;

import auth.CmPinAuthentication;
import transaction.flow.FingerprintFlow;

public class StorageBridge extends AsyncTaskRunner {

    private final FingerprintFlow service;

    public StorageBridge(FingerprintFlow service) {
        this.service = service;
    }

    public FingerprintFlow getService() {
        return service;
    }

    /**
     * method and authentication reach registerFingerprint in that order. The task returns null, so
     * CompletionCallback.onSuccess carries no value.
     */
    public void sendRequest(final AuthenticationMethod method, final CmPinAuthentication authentication, final CompletionCallback callback) {
        execute(new ResultAsyncTask<Void>() {
            @Override
            protected Void compute() throws Exception {
                service.registerFingerprint(method, authentication);
                return null;
            }

            @Override
            protected void onError(SdkException sdkException) {
                callback.onError(sdkException);
            }

            @Override
            protected void onSuccess(Void result) {
                callback.onSuccess();
            }
        });
    }

}
