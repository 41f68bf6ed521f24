/*
 * Listener that gets a JSON object on success or an SdkException on failure.
 */
package app.account;

import app.security2.SdkException;

import org.json.JSONObject;

public interface RequestCallback {
    void onSuccess(JSONObject data);

    void onError(SdkException exception);
}
