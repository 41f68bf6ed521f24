/*
 * Drives the online transaction screen: fetchTransactions asks the account for PIN, no-PIN,
 * info-message and transaction entries, TransactionGrouper splits the result into open
 * transactions and info messages, and handleLoadedItems hands them to the view or opens a single
 * item directly. A ServiceAvailability status tracks internet and backend reachability and is
 * pushed to the view whenever it changes. Broadcast receivers registered in onStart and removed in
 * onStop trigger refetches on connectivity changes and on local push broadcasts. Results can
 * arrive while no view is bound, so the loading flag, pendingViewUpdate and pendingTransaction
 * hold state that onBindView replays on the next bind.
 */
package app.online;

import app.account.Account;
import app.account.AccountCallback;
import app.account.TransactionsCallback;
import app.auth.ActionGuard;
import app.auth.AppPreferences;
import app.auth.ManagerCache;
import app.auth.MissingAccountException;
import app.auth.SpocUtils;
import app.core.CmsdkCore;
import app.security.StorageException;
import app.security2.SdkException;
import app.spoc.settings.ConfigAssetReader;
import app.spoc.settings.ConfigAssetReaderFactory;
import app.spoc.settings.ConfigClient;
import app.spoc.settings.ConfigSnapshot;
import app.state.ServiceAvailability;
import app.ui.TransactionConfirmTask;
import api.client.ApiErrorException;
import collections.ListUtils;
import Outcomes.EitherKt;
import transaction.ui.OnlineTransactionView;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zallador.casemobilesdk.object.CMTransaction;
import com.zallador.idport.base.viewmodel.ErrorHandlingViewModel;
import com.zallador.idport.transaction.models.JsonTransaction;
import com.zallador.idport.transaction.models.OnlineTransaction;
import com.zallador.idport.utils.NetworkStateChangedReceiver;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class OnlineViewModel extends ErrorHandlingViewModel<OnlineTransactionView> implements NetworkStateChangedReceiver.ConnectivityListener {
    /**
     * Bundle key whose Serializable value onCreate reads into status; this class only reads it and
     * never writes it.
     */
    private static final String APP_STATUS_KEY = "MainOnlineViewModel.APP_STATUS_KEY";

    /**
     * onCreate can overwrite this with a value from the arguments. getSerializable yields null when the key
     * is absent, and onBindView has a separate branch for that null.
     */
    private ServiceAvailability status = ServiceAvailability.ONLINE;

    /**
     * Hold the last grouped fetch result. Null means nothing is loaded or the lists were cleared
     * after an error or a lost connection, so readers wrap them with nullToEmpty or isNullOrEmpty.
     */
    private List<JsonTransaction> transactions;
    private List<JsonTransaction> messages;

    /**
     * Cached by the first successful getSpocClient call and reused afterwards.
     */
    private ConfigAssetReader spocClient;

    /**
     * Set by renderPendingState when no view is bound; onBindView clears it and calls
     * renderPendingState again so the refresh reaches the new view.
     */
    private boolean pendingViewUpdate;
    private boolean pendingScroll;
    /**
     * Records whether progress should be showing, so onBindView can show it again on a view that
     * is bound while a fetch is running.
     */
    private boolean loading;
    /**
     * Transaction to open once a view is bound; a second call while still unbound overwrites it,
     * so only the newest one is shown.
     */
    private OnlineTransaction pendingTransaction;

    /**
     * Reports connectivity changes to onConnected and onDisconnected.
     */
    private NetworkStateChangedReceiver connectivityReceiver = new NetworkStateChangedReceiver(this);
    private BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("Localbroadcast - onReceive");
            // A fetch starts only when getViewOptional() reports isEmpty(); otherwise the
            // broadcast is only logged.
            if (getViewOptional().isEmpty()) {
                fetchTransactions(context);
            }
        }
    };

    /**
     * Resetting to null makes onBindView take the empty or offline branch instead of showing stale
     * items again.
     */
    private void clearLists() {
        transactions = null;
        messages = null;
    }


    /**
     * forceUpdate redraws even when the status is already UNAVAILABLE_INTERNET. onBindView passes
     * true so a freshly bound view gets the pending state and the status; onDisconnected passes
     * false so repeated disconnects do nothing.
     */
    private void setInternetUnavailable(boolean forceUpdate) {
        if (forceUpdate || status != ServiceAvailability.UNAVAILABLE_INTERNET) {
            status = ServiceAvailability.UNAVAILABLE_INTERNET;
            getViewOptional().showPending();
            updateStatusView();
        }
    }

    private void setOnlineStatus(boolean forceUpdate) {
        if (forceUpdate || status != ServiceAvailability.ONLINE) {
            status = ServiceAvailability.ONLINE;
            updateStatusView();
        }
    }

    /**
     * There is no force flag here, so repeated backend errors show loading and update the status
     * only on the first change to UNAVAILABLE_BE.
     */
    private void setBeUnavailable() {
        if (status != ServiceAvailability.UNAVAILABLE_BE) {
            status = ServiceAvailability.UNAVAILABLE_BE;
            getViewOptional().showLoading();
            updateStatusView();
        }
    }


    /**
     * Routes by the combined count. Two or more items are merged into the view. Exactly one is
     * checked with ActionGuard and, when registerKey returns true, opened and then merged. Zero
     * items leave the view unchanged. For example, 1 open transaction and 0 messages gives
     * totalCount 1, so openTransactions.get(0) is opened.
     */
    private void handleLoadedItems(Context context, List<JsonTransaction> openTransactions, List<JsonTransaction> infoMessages) {
        int totalCount = openTransactions.size() + infoMessages.size();
        if (totalCount > 1) {
            displayItems(openTransactions, infoMessages, context);
        } else if (totalCount == 1) {
            // The cast relies on TransactionGrouper building every element as an
            // OnlineTransaction.
            OnlineTransaction onlineTransaction = !openTransactions.isEmpty() ? (OnlineTransaction) openTransactions.get(0) : (OnlineTransaction) infoMessages.get(0);
            // Keyed on the transaction id; when registerKey returns false the item is only listed
            // and not opened.
            boolean triggerTransaction = ActionGuard.getInstance().registerKey(onlineTransaction.getCmTransaction().getId());
            if (triggerTransaction) {
                try {
                    openTransactionDetailActivity(onlineTransaction);
                    displayItems(openTransactions, infoMessages, context);
                } catch (Exception e) {
                    Timber.e(e);
                    onNoTransactions(context);
                }
            } else {
                displayItems(openTransactions, infoMessages, context);
            }
        }
    }

    private void showLoading() {
        loading = true;
        getViewOptional().showProgress();
    }

    /**
     * getSpocClient throws a RuntimeException when the client or the config is missing; the catch
     * turns that into a log entry, and the view keeps whatever it showed before.
     */
    private void displayItems(List<JsonTransaction> openTransactions, List<JsonTransaction> infoMessages, Context context) {
        try {
            getViewOptional().mergeTransactions(openTransactions, infoMessages, getSpocClient(context));
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Exceptions thrown while reading the account or starting the request are only logged. In the
     * callback, ApiErrorException failures go through processErrorResponse and any other
     * SdkException is only logged.
     */
    private void checkDeviceCertificate(Context context) {
        try {
            Account account = ManagerCache.getAccount(context);
            AccountCallback c = new AccountCallback() {
                @Override
                public void onSuccess() {
                    Timber.d("onUpdateDeviceCertificateSuccess");
                }

                @Override
                public void onError(SdkException sdkException) {
                    Timber.w("onUpdateDeviceCertificateFailure");
                    Timber.e(sdkException);
                    if (sdkException instanceof ApiErrorException) {
                        processErrorResponse(context, sdkException);
                    }
                }
            };

            // The value from getLastSyncTime is what the 455 threshold below is compared against.
            long certificateValidDays = account.getLastSyncTime(context);
            Timber.d("certificateValidDays = " + certificateValidDays);

            // Renew the device certificate when fewer than 455 valid days remain
            if (certificateValidDays < 455L) {
                account.fetchTransactions(context, c);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Refreshes a bound view at once; otherwise sets pendingViewUpdate so onBindView calls back
     * here. For that bind, this path replaces the whole status replay in onBindView.
     */
    private void renderPendingState() {
        if (getView() != null) {
            getView().refresh();
            return;
        }
        pendingViewUpdate = true;
    }

    private void clearAndShowEmpty() {
        //clear set values
        clearLists();
        getViewOptional().showNoNetwork();
    }

    /**
     * Serves both the auto-open of a single loaded item and clicks; with no view the transaction
     * is parked in pendingTransaction.
     */
    private void openTransactionDetailActivity(OnlineTransaction onlineTransaction) {
        if (getView() == null) {
            pendingTransaction = onlineTransaction;
        } else {
            getView().showOnlineTransaction(onlineTransaction);
        }
    }


    /**
     * Runs on every successful fetch, before the result is routed. Notification channels exist
     * from API 26, so newer versions delete the two channels and older ones cancel every
     * notification of the app.
     */
    private void dismissNotifications(Context context) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.deleteNotificationChannel("idport_trx");
                    notificationManager.deleteNotificationChannel("idport_msg");
                } else {
                    notificationManager.cancelAll();
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }

    }


    private void hideLoading() {
        loading = false;
        getViewOptional().hideProgress();
    }


    /**
     * Both lists are cleared before processErrorResponse, so a later bind shows the empty state
     * rather than old items.
     */
    private void onResultError(Context context, SdkException exception) {
        Timber.w("onGptResultError");
        Timber.e(exception);
        clearLists();
        processErrorResponse(context, exception);
    }

    /**
     * checkDeviceCertificate runs only when ActionGuard.acquireOnce returns true.
     */
    private void onNoTransactions(Context context) {
        Timber.d("onGptResultNoTransactions");
        clearAndShowEmpty();
        setOnlineStatus(false);

        if (ActionGuard.getInstance().acquireOnce()) {
            checkDeviceCertificate(context);
        }
    }

    /**
     * The status returns to ONLINE before the lists are stored and routed. If every element fails
     * conversion in TransactionGrouper, both lists are empty and handleLoadedItems leaves the view
     * unchanged.
     */
    private void onTransactionsReceived(Context context, CMTransaction[] transactions) {
        Timber.d("onGPTResultTransactions");
        setOnlineStatus(false);
        Map<String, List<JsonTransaction>> splitTransactions = TransactionGrouper.group(transactions);
        List<JsonTransaction> openTransactions = splitTransactions.get(TRANSACTIONS_ID);
        List<JsonTransaction> infoMessages = splitTransactions.get(MESSAGES_ID);
        setTransactions(openTransactions);
        setMessages(infoMessages);
        handleLoadedItems(context, openTransactions, infoMessages);
    }


    @Override
    public void onConnected() {
        Timber.d("onConnect");

        // Being online already means nothing was lost, so no refetch happens. From any other
        // status the lists are cleared and reloaded, using getView() for the context, so a view
        // must be bound.
        if (status == ServiceAvailability.ONLINE) {
            return;
        }


        clearAndShowEmpty();
        setOnlineStatus(false);

        fetchTransactions(getView().getContext2());
    }

    @Override
    public void onDisconnected() {
        Timber.d("onDisconnect");
        setInternetUnavailable(false);
    }


    /**
     * showLoading sets loading first, so a view bound during the request shows progress again. The
     * account is read before the network check, so a missing account is reported even offline and
     * ends in renderPendingState; a StorageException only hides the progress.
     */
    public void fetchTransactions(final Context context) {
        try {
            showLoading();
            Account account = ManagerCache.getAccount(context);
            // Offline, no request is made and the status is left to onDisconnected; new Handler()
            // posts to the Looper of the calling thread.
            if (!SpocUtils.isNetworkConnected(context)) {
                // No connection: only hide the progress after a short delay
                new Handler().postDelayed(this::hideLoading, 500);
                return;
            }

            // Only these four types are requested; TransactionGrouper treats B_INFO_MESSAGE as a
            // message and the other three as open transactions.
            final EnumSet<CMTransaction.TransactionType> typesFilter = EnumSet.of(CMTransaction.TransactionType.B_PIN,
                    CMTransaction.TransactionType.B_NO_PIN,
                    CMTransaction.TransactionType.B_INFO_MESSAGE,
                    CMTransaction.TransactionType.B_TRANSACTION);
            account.fetchTransactionHistory(context, typesFilter, new TransactionsCallback() {
                @Override
                public void onTransactions(CMTransaction[] transactions) {
                    dismissNotifications(context);

                    // hideLoading runs after routing, so progress stays visible while the view is
                    // updated; on error it is hidden before the error is processed.
                    if (transactions.length > 0) {
                        onTransactionsReceived(context, transactions);
                    } else {
                        onNoTransactions(context);
                    }
                    hideLoading();
                }

                @Override
                public void onError(SdkException exception) {
                    hideLoading();
                    onResultError(context, exception);
                }
            });
        } catch (StorageException storageException) {
            Timber.e(storageException);
            hideLoading();
        } catch (MissingAccountException accountException) {
            Timber.e(accountException);
            hideLoading();
            renderPendingState();
        }
    }


    @Override
    public void onCreate(Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(arguments, savedInstanceState);
        if (arguments != null) {
            status = ((ServiceAvailability) arguments.getSerializable(APP_STATUS_KEY));
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Both receivers use the view's context, so a view must be bound at start. onStop
        // unregisters the same two objects, and Context.unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so these calls must stay
        // paired.
        LocalBroadcastManager.getInstance(getView().getContext2()).registerReceiver(localBroadcastReceiver, new IntentFilter("SECONDARY_PUSH_BROADCAST"));

        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it while system broadcasts such as CONNECTIVITY_ACTION still do.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getView().getContext2().registerReceiver(
                    connectivityReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
                    Context.RECEIVER_NOT_EXPORTED
            );
        } else {
            getView().getContext2().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getView().getContext2()).unregisterReceiver(localBroadcastReceiver);
        getView().getContext2().unregisterReceiver(connectivityReceiver);
        super.onStop();
    }


    /**
     * Builds the reader lazily. A failed ConfigClient.create becomes a RuntimeException, and the
     * config is looked up for the temporary domain stored in AppPreferences. The domain is read
     * only on the first call; later calls return the cached reader even if the preference changes.
     */
    public ConfigAssetReader getSpocClient(Context context) {
        if (spocClient == null) {
            ConfigClient spocManager = EitherKt.getOrElse(
                    ConfigClient.create(context),
                    errorMsg -> {
                        throw new RuntimeException("Failed to create SpocManager instance.");
                    });

            String domain = AppPreferences.getInstance(context).getTmpDomain();
            ConfigSnapshot spocConfig = spocManager.getConfig(domain);
            if (spocConfig == null) throw new RuntimeException("SpocConfig not found for domain: " + domain);
            spocClient = ConfigAssetReaderFactory.INSTANCE.createReader(spocConfig);
        }
        return spocClient;
    }

    /**
     * Stores the list object itself; markAllMessagesAsRead later removes confirmed entries from
     * this same list in place.
     */
    public void setMessages(List<JsonTransaction> messages) {
        this.messages = messages;
    }

    public void setTransactions(List<JsonTransaction> transactions) {
        this.transactions = transactions;
    }

    /**
     * Does nothing when messages is null or empty. Each confirmed message is removed from the list
     * and the view is told its index at that moment. When the task finishes, fetchTransactions
     * reloads the screen, and its callbacks hide the progress shown here.
     */
    public void markAllMessagesAsRead(final Context context) {
        if (ListUtils.isNullOrEmpty(messages)) {
            return;
        }

        showLoading();

        try {
            CmsdkCore.getSecureStore().setParallelTasks(false);

            TransactionConfirmTask infoMessagesConfirmTct = new TransactionConfirmTask(context.getApplicationContext(), messages, new TransactionConfirmTask.ConfirmListener() {
                @Override
                public void onFinished() {
                    Timber.d("markAllMessagesAsRead -> onCompleted");
                    fetchTransactions(context);
                }

                @Override
                public void onFailed(JsonTransaction transaction) {
                    Timber.d("markAllMessagesAsRead -> onFailure");
                }

                @Override
                public void onProgress(int total, int success, int failure) {
                    Timber.d("markAllMessagesAsRead -> onProgress total amount: " + total + " success: " + success + " fail: " + failure);
                }

                @Override
                public void onSucceeded(JsonTransaction transaction) {
                    Timber.d("markAllMessagesAsRead -> onSuccess");

                    // indexOf compares with equals; -1 means the current messages list holds no
                    // equal entry, so the view is left unchanged.
                    int idx = messages.indexOf(transaction);
                    if (idx == -1) {
                        Timber.w("Messages list does not contain the info message element!");
                        return;
                    }
                    messages.remove(idx);

                    getViewOptional().showMessageRemoved(idx);
                }
            });
            // Runs on AsyncTask.THREAD_POOL_EXECUTOR rather than the default serial executor.
            infoMessagesConfirmTct.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            Timber.e(e);
            hideLoading();
        }
    }


    /**
     * Both error hooks map to UNAVAILABLE_BE, which shows loading and updates the status only on
     * the first change.
     */
    @Override
    public void handleCustomErrorCode(SdkException cmException) {
        setBeUnavailable();
    }

    @Override
    public void handleNetworkException() {
        setBeUnavailable();
    }


    /**
     * Map keys shared by TransactionGrouper.group and onTransactionsReceived.
     */
    private static final String TRANSACTIONS_ID = "TRANSACTIONS_ID";
    private static final String MESSAGES_ID = "MESSAGES_ID";

    static final class TransactionGrouper {
        /**
         * Wraps each CMTransaction as an OnlineTransaction, in input order. B_INFO_MESSAGE goes to
         * messages and every other type to open transactions. Elements whose conversion throws are
         * logged and dropped. Both keys are always present, with possibly empty ArrayLists: for
         * example, [B_PIN, B_INFO_MESSAGE, B_NO_PIN] gives 2 open transactions and 1 message.
         */
        static Map<String, List<JsonTransaction>> group(CMTransaction[] transactions) {
            List<JsonTransaction> messages = new ArrayList<>();
            List<JsonTransaction> openTransactions = new ArrayList<>();

            for (CMTransaction tx : transactions) {
                try {
                    OnlineTransaction onlineTransaction = new OnlineTransaction(tx);
                    if (tx.getType() == CMTransaction.TransactionType.B_INFO_MESSAGE) {
                        messages.add(onlineTransaction);
                    } else {
                        openTransactions.add(onlineTransaction);
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }
            }

            Map<String, List<JsonTransaction>> result = new HashMap<>();
            result.put(TRANSACTIONS_ID, openTransactions);
            result.put(MESSAGES_ID, messages);
            return result;
        }
    }


    /**
     * The cast holds for items built by TransactionGrouper; without a bound view the item opens on
     * the next bind.
     */
    public void onTransactionClicked(JsonTransaction transaction) {
        openTransactionDetailActivity((OnlineTransaction) transaction);
    }

    public void onMessageClicked(JsonTransaction message) {
        openTransactionDetailActivity((OnlineTransaction) message);
    }


    @Override
    public void onBindView(OnlineTransactionView view) {
        super.onBindView(view);
        view.showFilter();

        if (pendingViewUpdate) {
            pendingViewUpdate = false;
            renderPendingState();
        } else {

            // A null status comes from arguments without APP_STATUS_KEY; the current network
            // state decides what is shown.
            if (status == null) {
                if (!SpocUtils.isNetworkConnected(view.getContext2())) {
                    clearLists();
                    setInternetUnavailable(true);
                } else {
                    handleLoadedItems(view.getContext2(), ListUtils.nullToEmpty(transactions), ListUtils.nullToEmpty(messages));
                    setOnlineStatus(true);
                }
            } else if (status == ServiceAvailability.UNAVAILABLE_INTERNET) {
                clearLists();
                setInternetUnavailable(true);
            } else if (ListUtils.isNullOrEmpty(transactions) && ListUtils.isNullOrEmpty(messages)) {
                //render empty state
                view.showNoNetwork();
                setOnlineStatus(true);
            } else {
                handleLoadedItems(view.getContext2(), ListUtils.nullToEmpty(transactions), ListUtils.nullToEmpty(messages));
                setOnlineStatus(true);
            }


            // Shows progress again for a fetch that started while no view was bound.
            if (loading) {
                showLoading();
            }

            if (pendingScroll) {
                view.hideLoading();
                pendingScroll = false;
            }

            // Opens a transaction parked while unbound, then clears it so it opens only once.
            if (pendingTransaction != null) {
                view.showOnlineTransaction(pendingTransaction);
                pendingTransaction = null;
            }

        }
    }

    /**
     * The only place where status reaches the view; only the three status setters call it.
     */
    private void updateStatusView() {
        getViewOptional().showDetails(status);
    }
}
