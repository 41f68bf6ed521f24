/*
 * Result listener for AccountSession.updatePin: a success with no value, or an SdkException.
 */
package app.account;

import app.security2.SdkException;

public interface SessionCallback {

    void onSuccess();

    void onError(SdkException exception);
}
