/*
 * Receives the JSON result of AccountApi.sendRequest, or an SdkException.
 */
package app.account;

import app.security2.SdkException;

import org.json.JSONObject;

public interface JsonCallback {
    void onSuccess(JSONObject data);

    void onError(SdkException exception);
}
