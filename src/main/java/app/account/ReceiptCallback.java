/*
 * Receives the one-time password from Account.signTransaction, or an SdkException on failure.
 */
package app.account;

import app.security2.SdkException;

import app.otp.OneTimePassword;

public interface ReceiptCallback {

    void onReceipt(OneTimePassword otp);

    void onError(SdkException exception);
}
