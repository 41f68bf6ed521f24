/*
 * Process-wide entry point that forwards four kinds of requests to a single ClientBridge and
 * passes each caller's listener through unchanged. The instance is created by the first
 * getInstance call, using that call's Context; later calls return the same instance and ignore
 * their Context.
 */
package app.account;

import android.content.Context;

import auth.CmPinAuthentication;

import app.bridge.ClientBridge;

import app.security2.AuthenticationMethod;

import storage.SettingsStorage;

import java.util.EnumSet;

import org.json.JSONObject;

public class AccountApi {

    private static AccountApi instance = null;

    private final ClientBridge apiClient;

    private AccountApi(Context context) {
        apiClient = new ClientBridge(context);
    }

    public static AccountApi getInstance(Context context) {
        if (instance == null) {
            instance = new AccountApi(context);
        }

        return instance;
    }

    public void sendRequest(String url, String action, int timeoutInMillis, EnumSet<AuthenticationMethod> trustedSigners, JsonCallback listener) {
        apiClient.fetchHistory(url, action, timeoutInMillis, trustedSigners, listener);
    }

    public void sendJsonRequest(CmPinAuthentication auth, JSONObject requestObject, ProcessCallback listener) {
        apiClient.lookupPair(auth, requestObject, listener);
    }

    public void sendWithAccount(String requestIdCode, AccountTypeConfig typeConfig, KeyStoreHolder trustStoreHolder, SettingsStorage.StorageType storageType, JsonResultCallback listener) {
        // Config, trust store holder and storage type pass unchanged to
        // ClientBridge.submitPayment.
        apiClient.submitPayment(requestIdCode, typeConfig, trustStoreHolder, storageType, listener);
    }

    public void requestCode(String requestIdCode, int timeoutInMillis, JsonResponseCallback listener) {
        apiClient.fetchRecord(requestIdCode, timeoutInMillis, listener);
    }

}
