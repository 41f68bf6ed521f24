/*
 * Result listener for AccountSession.registerPin; success has no payload, and failures give
 * SdkException.
 */
package app.account;

import app.security2.SdkException;

public interface ConfirmCallback {

    void onSuccess();

    void onError(SdkException exception);
}
