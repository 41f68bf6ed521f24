/*
 * Wraps a MaintenanceControl built from a Context and Account so that each of its operations is
 * started through the inherited execute and answered through a callback instead of a return value.
 * Every public method builds an anonymous ResultAsyncTask. Its compute makes exactly one service
 * call, its onError passes the SdkException to the callback, and its onSuccess passes the computed
 * value, or nothing for Void tasks, to the callback's success method. The tasks share only the one
 * service instance, and the methods impose no order among themselves.
 */
package app.bridge;

import app.security2.AsyncTaskRunner;
import app.security2.ResultAsyncTask;
import app.security2.SdkException;

import app.security.StorageException;

import android.content.Context;

import app.account.AccountCallback;
import app.account.ActionCallback;
import app.account.Account;
import app.account.AuthCallback;
import app.account.CountCallback;
import app.account.DataCallback;
import app.account.PushProvider;
import app.account.ToggleCallback;

import transaction.flow.MaintenanceControl;

import org.json.JSONObject;

public class AuthBridge extends AsyncTaskRunner {

    /**
     * Created once in the constructor and reused by every task and by getService; nothing in this
     * class reassigns it.
     */
    private MaintenanceControl service;

    /**
     * The declared StorageException can only come from the MaintenanceControl constructor, the
     * sole call here, and no bridge is returned when it is thrown.
     */
    public AuthBridge(Context context, Account account) throws StorageException {
        this.service = new MaintenanceControl(context, account);
    }

    /**
     * Returns the same instance the tasks use, so calls made on it directly run outside execute
     * and get no callback relay.
     */
    public MaintenanceControl getService() {
        return service;
    }

    /**
     * Runs service.updateInstanceProperty(val, label). Success carries no value.
     */
    public void storeValue(final String val, final String label, final ActionCallback callback) {
        execute(new ResultAsyncTask<Void>() {
            @Override
            protected Void compute() throws Exception {
                service.updateInstanceProperty(val, label);
                // A Void task must return null; onSuccess ignores that value and calls the
                // no-argument callback.onSuccess.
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
     * Runs service.updatePushToken and hands its Boolean to callback.onResult.
     */
    public void hasValue(final String val, final PushProvider provider, final ToggleCallback callback) {
        // The Boolean from updatePushToken is handed to onResult unchanged, with no default
        // substituted.
        execute(new ResultAsyncTask<Boolean>() {
            @Override
            protected Boolean compute() throws Exception {
                return service.updatePushToken(val, provider);
            }

            @Override
            protected void onError(SdkException sdkException) {
                callback.onError(sdkException);
            }

            @Override
            protected void onSuccess(Boolean result) {
                callback.onResult(result);
            }
        });
    }

    /**
     * Runs service.deactivateOnline with val and flag. Success carries no value.
     */
    public void setFlag(final String val, final boolean flag, final AuthCallback callback) {
        // val and flag reach deactivateOnline in the order received. The AuthCallback here is
        // app.account.AuthCallback, not the auth.AuthCallback that other bridges take.
        execute(new ResultAsyncTask<Void>() {
            @Override
            protected Void compute() throws Exception {
                service.deactivateOnline(val, flag);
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
     * Runs service.getInstancesCount, and the Integer goes to callback.onCount. The order of the
     * overrides inside the task has no effect.
     */
    public void getCount(final CountCallback callback) {
        execute(new ResultAsyncTask<Integer>() {
            @Override
            protected void onError(SdkException sdkException) {
                callback.onError(sdkException);
            }

            @Override
            protected Integer compute() throws Exception {
                return service.getInstancesCount();
            }

            @Override
            protected void onSuccess(Integer result) {
                // The Integer is passed to onCount exactly as getInstancesCount returned it.
                callback.onCount(result);
            }
        });
    }

    /**
     * Runs service.updateDeviceCertificate, which takes no arguments. Success carries no value.
     */
    public void clearAll(final AccountCallback callback) {
        execute(new ResultAsyncTask<Void>() {
            @Override
            protected void onError(SdkException sdkException) {
                callback.onError(sdkException);
            }

            @Override
            protected Void compute() throws Exception {
                // Unlike the other methods, clearAll passes nothing into the service call; the
                // callback is its only input.
                service.updateDeviceCertificate();
                return null;
            }

            @Override
            protected void onSuccess(Void result) {
                callback.onSuccess();
            }
        });
    }

    /**
     * Runs service.getInstanceProperty with params. The JSONObject goes to callback.onSuccess.
     */
    public void fetchEntries(final String[] params, final DataCallback callback) {
        execute(new ResultAsyncTask<JSONObject>() {
            @Override
            protected JSONObject compute() throws Exception {
                // params is handed over as the same array, not a copy, so the caller should leave
                // it unchanged until the callback fires.
                return service.getInstanceProperty(params);
            }

            @Override
            protected void onError(SdkException sdkException) {
                callback.onError(sdkException);
            }

            @Override
            protected void onSuccess(JSONObject result) {
                callback.onSuccess(result);
            }
        });
    }

}
