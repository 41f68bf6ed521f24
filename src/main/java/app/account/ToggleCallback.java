/*
 * Receives the boolean outcome of Account.registerPushToken, or an SdkException.
 */
package app.account;

import app.security2.SdkException;

public interface ToggleCallback {

    void onResult(boolean create);

    void onError(SdkException exception);
}
