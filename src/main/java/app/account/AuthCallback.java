/*
 * Completion listener for Account.sendActivationCode; success carries no data, and errors arrive
 * as SdkException.
 */
package app.account;

import app.security2.SdkException;

public interface AuthCallback {
    void onSuccess();

    void onError(SdkException exception);
}
