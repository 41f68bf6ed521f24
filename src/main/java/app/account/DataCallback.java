/*
 * Receives a JSON result for topic subscriptions and messaging queues, or an SdkException.
 */
package app.account;

import app.security2.SdkException;

import org.json.JSONObject;

public interface DataCallback {
    void onSuccess(JSONObject data);

    void onError(SdkException exception);
}
