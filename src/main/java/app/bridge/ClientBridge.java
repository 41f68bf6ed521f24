/*
 * Exposes the steps of an ActivationFlowControl as callback-based calls run through the inherited
 * execute. verifyActivationCode, confirmActivation, initActivation and finishActivation are each
 * wrapped in a ResultAsyncTask. Its onError forwards the SdkException and its onSuccess forwards
 * the result to the given callback. The bridge holds no activation state between calls and does
 * not check the order in which the steps are called.
 */
package app.bridge;

import app.security2.AsyncTaskRunner;
import app.security2.AuthenticationMethod;
import app.security2.ResultAsyncTask;
import app.security2.SdkException;

import android.content.Context;
import android.util.Pair;

import app.account.AccountTypeConfig;
import app.account.JsonCallback;
import app.account.JsonResponseCallback;
import app.account.JsonResultCallback;
import app.account.KeyStoreHolder;
import app.account.ProcessCallback;

import auth.CmPinAuthentication;
import storage.SettingsStorage;
import transaction.flow.ActivationFlowControl;

import java.util.EnumSet;

import org.json.JSONObject;

public class ClientBridge extends AsyncTaskRunner {

    /**
     * Built from the Context in the constructor and final, so every task of this bridge talks to
     * the same flow object.
     */
    private final ActivationFlowControl service;

    public ClientBridge(Context context) {
        this.service = new ActivationFlowControl(context);
    }

    /**
     * Runs service.verifyActivationCode with id and time. The resulting JSONObject goes to
     * callback.onSuccess.
     */
    public void fetchRecord(final String id, final int time, final JsonResponseCallback callback) {
        execute(new ResultAsyncTask<JSONObject>() {
            @Override
            protected JSONObject compute() throws Exception {
                return service.verifyActivationCode(id, time);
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

    /**
     * Passes id, aid, kid and authSet to confirmActivation in that order and forwards the
     * JSONObject to callback.onSuccess. authSet is the caller's EnumSet itself, not a copy.
     */
    public void fetchHistory(final String id, final String aid, final int kid, final EnumSet<AuthenticationMethod> authSet, final JsonCallback callback) {
        execute(new ResultAsyncTask<JSONObject>() {
            @Override
            protected JSONObject compute() throws Exception {
                return service.confirmActivation(id, aid, kid, authSet);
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

    /**
     * Runs service.initActivation with the account, key store and storage type. The JSONObject
     * goes to callback.onSuccess.
     */
    public void submitPayment(final String id, final AccountTypeConfig account, final KeyStoreHolder store, final SettingsStorage.StorageType storage, final JsonResultCallback callback) {
        execute(new ResultAsyncTask<JSONObject>() {
            @Override
            protected JSONObject compute() throws Exception {
                return service.initActivation(id, account, store, storage);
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

    /**
     * Passes the CmPinAuthentication and a JSONObject named result to finishActivation. Inside the
     * task's onSuccess, the parameter also named result is the returned Pair and hides this
     * argument.
     */
    public void lookupPair(final CmPinAuthentication authentication, final JSONObject result, final ProcessCallback callback) {
        execute(new ResultAsyncTask<Pair<String, JSONObject>>() {
            @Override
            protected Pair<String, JSONObject> compute() throws Exception {
                return service.finishActivation(authentication, result);
            }

            @Override
            protected void onError(SdkException sdkException) {
                callback.onError(sdkException);
            }

            @Override
            protected void onSuccess(Pair<String, JSONObject> result) {
                // Splits the Pair: first, a String, and second, a JSONObject, become the two
                // arguments of onResult.
                callback.onResult(result.first, result.second);
            }
        });
    }
}
