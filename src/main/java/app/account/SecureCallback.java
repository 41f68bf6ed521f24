/*
 * Listener with a success that carries no data and an SdkException on failure.
 */
package app.account;

import app.security2.SdkException;

public interface SecureCallback {

    void onSuccess();

    void onError(SdkException exception);
}
