/*
 * Listener for account operations that succeed without a result value; failures arrive as
 * SdkException.
 */
package app.account;

import app.security2.SdkException;

public interface AccountCallback {

    void onSuccess();

    void onError(SdkException exception);
}
