/*
 * Wraps a TransactionManager built from a Context and Account and exposes five of its operations
 * as callback-based calls run through the inherited execute: rejecting, acknowledging,
 * authorizing, fetching by id and listing pending transactions. Each public method hands one
 * anonymous ResultAsyncTask to execute. Its compute makes a single service call, onError forwards
 * the SdkException, and onSuccess forwards the result, or nothing for Void tasks, to a method of
 * the given callback. A CMTransaction obtained from findTransaction or listTransactions has the
 * type the other three methods take as input.
 */
package app.bridge;

import app.security2.AsyncTaskRunner;
import app.security2.ResultAsyncTask;
import app.security2.SdkException;

import android.content.Context;

import com.zallador.casemobilesdk.object.CMTransaction;

import app.account.Account;
import app.account.RequestCallback;
import app.account.SecureCallback;
import app.account.StatusCallback;
import app.account.TransactionCallback;
import app.account.TransactionsCallback;

import auth.AuthCallback;
import transaction.flow.TransactionManager;

import java.util.EnumSet;

import org.json.JSONObject;

public class TransactionBridge extends AsyncTaskRunner {
    /**
     * Final and created once in the constructor, so all five methods act on the same
     * TransactionManager.
     */
    private final TransactionManager service;

    /**
     * StorageException is named by its full package because only app.account types are imported.
     * It can only come from the TransactionManager constructor, the sole call here.
     */
    public TransactionBridge(Context context, Account account) throws app.security.StorageException {
        this.service = new TransactionManager(context, account);
    }

    /**
     * Runs service.rejectTransaction with the transaction, val and label. Success is reported
     * without a value.
     */
    public void startTransaction(final CMTransaction transaction, final int val, final String label, final StatusCallback callback) {
        execute(new ResultAsyncTask<Void>() {
            @Override
            protected Void compute() throws Exception {
                service.rejectTransaction(transaction, val, label);
                return null;
            }

            @Override
            protected void onError(SdkException sdkException) {
                callback.onError(sdkException);
            }

            @Override
            protected void onSuccess(Void result) {
                callback.onSuccess();
            }
        });
    }

    /**
     * Calls acknowledgeInfoMessage with the transaction. The SecureCallback only learns of success
     * or the SdkException, since the task's value is null.
     */
    public void cancelTransaction(final CMTransaction transaction, final SecureCallback callback) {
        execute(new ResultAsyncTask<Void>() {
            @Override
            protected Void compute() throws Exception {
                service.acknowledgeInfoMessage(transaction);
                return null;
            }

            @Override
            protected void onError(SdkException sdkException) {
                callback.onError(sdkException);
            }

            @Override
            protected void onSuccess(Void result) {
                callback.onSuccess();
            }
        });
    }

    /**
     * Runs service.authorizeTransaction with the transaction and auth. The JSONObject goes to
     * callback.onSuccess.
     */
    public void fetchTransactionDetails(final CMTransaction transaction, final AuthCallback auth, final RequestCallback callback) {
        execute(new ResultAsyncTask<JSONObject>() {
            @Override
            protected JSONObject compute() throws Exception {
                // auth here is an auth.AuthCallback, passed straight to authorizeTransaction
                // alongside the transaction.
                return service.authorizeTransaction(transaction, auth);
            }

            @Override
            protected void onError(SdkException sdkException) {
                callback.onError(sdkException);
            }

            @Override
            protected void onSuccess(JSONObject result) {
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Runs service.getTransactionById(val, flag). The CMTransaction goes to
     * callback.onTransaction as returned.
     */
    public void findTransaction(final String val, final boolean flag, final TransactionCallback callback) {
        execute(new ResultAsyncTask<CMTransaction>() {
            @Override
            protected CMTransaction compute() throws Exception {
                return service.getTransactionById(val, flag);
            }

            @Override
            protected void onError(SdkException sdkException) {
                callback.onError(sdkException);
            }

            @Override
            protected void onSuccess(CMTransaction result) {
                callback.onTransaction(result);
            }
        });
    }

    /**
     * Passes the EnumSet of transaction types to getPendingTransactions2 and gives the returned
     * array to onTransactions as is; the set itself is not copied.
     */
    public void listTransactions(final EnumSet<CMTransaction.TransactionType> set, final TransactionsCallback callback) {
        execute(new ResultAsyncTask<CMTransaction[]>() {
            @Override
            protected CMTransaction[] compute() throws Exception {
                return service.getPendingTransactions2(set);
            }

            @Override
            protected void onError(SdkException sdkException) {
                callback.onError(sdkException);
            }

            @Override
            protected void onSuccess(CMTransaction[] result) {
                callback.onTransactions(result);
            }
        });
    }

}
