/*
 * Receives the array of transactions from Account.fetchTransactionHistory, or an SdkException on
 * failure.
 */
package app.account;

import app.security2.SdkException;

import com.zallador.casemobilesdk.object.CMTransaction;

public interface TransactionsCallback {

    void onTransactions(CMTransaction[] transactions);

    void onError(SdkException exception);
}
