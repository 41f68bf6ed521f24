/*
 * Receives the JSON result of AccountApi.requestCode, or an SdkException.
 */
package app.account;

import app.security2.SdkException;

import org.json.JSONObject;

public interface JsonResponseCallback {
    void onSuccess(JSONObject data);

    void onError(SdkException exception);
}
