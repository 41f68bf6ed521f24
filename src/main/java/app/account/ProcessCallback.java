/*
 * Receives a keyed JSON result from AccountApi.sendJsonRequest, or an SdkException on failure.
 */
package app.account;

import app.security2.SdkException;

import org.json.JSONObject;

public interface ProcessCallback {
    void onResult(String key, JSONObject data);

    void onError(SdkException exception);
}
