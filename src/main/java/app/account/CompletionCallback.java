/*
 * Completion listener for Account.signWithBiometric; errors arrive as SdkException.
 */
package app.account;

import app.security2.SdkException;

public interface CompletionCallback {
    void onSuccess();

    void onError(SdkException exception);
}
