/*
 * Two-way listener: success with no value, or failure reported as an SdkException.
 */
package app.account;

import app.security2.SdkException;

public interface StatusCallback {
    void onSuccess();

    void onError(SdkException exception);
}
