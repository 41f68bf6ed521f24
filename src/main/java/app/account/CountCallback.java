/*
 * Receives the count from Account.syncData, or an SdkException when it fails.
 */
package app.account;

import app.security2.SdkException;

public interface CountCallback {
    void onCount(int count);

    void onError(SdkException exception);
}
