package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import app.account.Account;
import app.account.SecureCallback;
import app.auth.ManagerCache;
import app.security2.SdkException;
import collections.ListUtils;

import com.zallador.idport.transaction.models.JsonTransaction;
import com.zallador.idport.transaction.models.OnlineTransaction;

import java.util.List;

import timber.log.Timber;

/**
 * Confirms each transaction in the background and reports every result to the listener on the main
 * thread.
 */
public class TransactionConfirmTask extends AsyncTask<Void, TransactionConfirmTask.ConfirmProgress, Exception> {
    /**
     * Callbacks update the counters and the shared progress object only while holding this lock.
     */
    private final Object lock = new Object();

    @SuppressLint("StaticFieldLeak")
    private Context context;

    private List<JsonTransaction> transactions;

    private ConfirmListener listener;

    private volatile int successCount = 0;
    private volatile int failureCount = 0;

    public TransactionConfirmTask(Context context, List<JsonTransaction> transactions, ConfirmListener listener) {
        this.context = context;
        this.transactions = transactions;
        this.listener = listener;
    }

    @Override
    protected Exception doInBackground(Void... voids) {
        final List<JsonTransaction> roList = ListUtils.copyOrEmpty(transactions);
        final int size = roList.size();
        try {
            Account account = ManagerCache.getAccount(context);
            // Each callback publishes its own progress object carrying both counters.

            for (JsonTransaction transaction: roList) {
                final JsonTransaction current = transaction;

                // Every item must be an OnlineTransaction; a ClassCastException is caught below
                // and becomes the task result.
                OnlineTransaction onlineTransaction = (OnlineTransaction)transaction;

                onlineTransaction.getCmTransaction().processWithListener(context, account, new SecureCallback() {
                    @Override
                    public void onError(SdkException e) {
                        Timber.d("onConfirmInfoMessageFailure");
                        Timber.e(e);

                        synchronized (lock) {
                            failureCount++;
                            publishProgress(new ConfirmProgress(size)
                                    .setSuccessCount(successCount)
                                    .setFailureCount(failureCount)
                                    .setTransaction(current)
                                    .setSucceeded(false));
                        }
                    }

                    @Override
                    public void onSuccess() {
                        Timber.d("onConfirmInfoMessageSuccess");

                        synchronized (lock) {
                            successCount += 1;
                            publishProgress(new ConfirmProgress(size)
                                    .setFailureCount(failureCount)
                                    .setSuccessCount(successCount)
                                    .setTransaction(current)
                                    .setSucceeded(true));
                        }
                    }
                });
            }
        } catch (Exception e) {
            Timber.e(e);
            return e;
        }

        // Null means every confirmation was sent; onFinished then comes from onProgressUpdate once
        // all callbacks have reported.
        return null;
    }

    @Override
    protected void onPostExecute(Exception e) {
        super.onPostExecute(e);
        // onFinished is called here only on error. With an empty list nothing is published, so
        // onFinished is not called.
        if (e != null) {
            listener.onFinished();
        }
    }

    @Override
    protected void onProgressUpdate(ConfirmProgress... values) {
        super.onProgressUpdate(values);

        // Each publishProgress call passes a single value.
        ConfirmProgress progress = values[0];

        listener.onProgress(progress.total, progress.successCount, progress.failureCount);

        if (progress.isSucceeded()) {
            listener.onSucceeded(progress.transaction);
        } else {
            listener.onFailed(progress.transaction);
        }

        // For example, with a total of 3, two successes and one failure sum to 3, so onFinished
        // fires.
        if (progress.failureCount + progress.successCount >= progress.total) {
            listener.onFinished();
        }
    }

    public interface ConfirmListener {
        void onSucceeded(JsonTransaction transaction);
        void onProgress(int total, int success, int failure);
        void onFinished();
        void onFailed(JsonTransaction transaction);
    }

    /**
     * Setters return this so a callback can update the progress in one chained call.
     */
    static class ConfirmProgress {
        private int total;
        private int successCount;
        private int failureCount;
        private boolean succeeded;
        private JsonTransaction transaction;

        ConfirmProgress(int total) {
            this.total = total;
        }

        ConfirmProgress setTransaction(JsonTransaction transaction) {
            this.transaction = transaction;
            return this;
        }

        ConfirmProgress setSucceeded(boolean succeeded) {
            this.succeeded = succeeded;
            return this;
        }

        boolean isSucceeded() {
            return succeeded;
        }

        ConfirmProgress setSuccessCount(int successCount) {
            this.successCount = successCount;
            return this;
        }

        ConfirmProgress setFailureCount(int failureCount) {
            this.failureCount = failureCount;
            return this;
        }
    }
}
