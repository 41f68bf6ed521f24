/*
 * Receives a single transaction from Account.fetchCardDetails, or an SdkException on failure.
 */
package app.account;

import app.security2.SdkException;

import com.zallador.casemobilesdk.object.CMTransaction;

public interface TransactionCallback {

    void onTransaction(CMTransaction transaction);

    void onError(SdkException exception);
}
