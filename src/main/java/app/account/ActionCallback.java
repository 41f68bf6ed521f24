/*
 * Listener for payment action requests; success has no value, and errors arrive as SdkException.
 */
package app.account;

import app.security2.SdkException;

public interface ActionCallback {

    void onSuccess();

    void onError(SdkException exception);
}
