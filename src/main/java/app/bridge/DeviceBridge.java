/*
 * Runs two operations of an ActivationPinFlow, runPinFlow and verifyPin, through the inherited
 * execute. Each takes a CmPinAuthentication and reports only success or an SdkException to its
 * callback. The flow object is supplied by the caller rather than built here, so it may be shared
 * with other code.
 */
package app.bridge;

import app.security2.AsyncTaskRunner;
import app.security2.ResultAsyncTask;
import app.security2.SdkException;

import app.account.ConfirmCallback;
import app.account.SessionCallback;

import auth.CmPinAuthentication;
import transaction.flow.ActivationPinFlow;

public class DeviceBridge extends AsyncTaskRunner {

    private final ActivationPinFlow service;

    /**
     * Stores the given flow as is. A null service is not rejected here; the failure would only
     * appear when a task's compute calls it.
     */
    public DeviceBridge(ActivationPinFlow service) {
        this.service = service;
    }

    /**
     * Calls runPinFlow with the authentication. A successful run yields no value, so
     * SessionCallback.onSuccess takes no arguments.
     */
    public void removeDevice(final CmPinAuthentication authentication, final SessionCallback callback) {
        execute(new ResultAsyncTask<Void>() {
            @Override
            protected Void compute() throws Exception {
                service.runPinFlow(authentication);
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

    /**
     * Calls verifyPin with the authentication; ConfirmCallback.onSuccess takes no arguments
     * because the task's result is always null.
     */
    public void blockDevice(final CmPinAuthentication authentication, final ConfirmCallback callback) {
        execute(new ResultAsyncTask<Void>() {
            @Override
            protected Void compute() throws Exception {
                service.verifyPin(authentication);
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
