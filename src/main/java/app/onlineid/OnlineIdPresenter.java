package app.onlineid;

import android.content.Context;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.account.Account;
import app.account.TransactionCallback;
import app.auth.AppPreferences;
import app.auth.ManagerCache;
import app.auth.SessionResolver;
import app.auth.SpocUtils;
import app.security.StorageException;
import app.security2.SdkException;
import app.spoc.settings.ConfigAssetReader;
import app.spoc.settings.ConfigAssetReaderFactory;
import app.spoc.settings.ConfigClient;
import app.spoc.settings.ConfigSnapshot;
import app.state.ServiceAvailability;
import app.ui3.PaymentView;

import com.zallador.casemobilesdk.object.CMTransaction;
import com.zallador.idport.base.viewmodel.ErrorHandlingViewModel;
import com.zallador.idport.transaction.models.OnlineTransaction;

import Outcomes.EitherKt;

import kotlinx.coroutines.Job;

import timber.log.Timber;

/**
 * View model of the home screen: opens a transaction by its id or by the session of an identify
 * (AQR) link, keeps the network status the tabs are given, asks once per session for the
 * notification permission, and keeps the state of the home screen's dialogs.
 */
public class OnlineIdPresenter extends ErrorHandlingViewModel<PaymentView> {

    /** AppPreferences' push permission status once the user has been asked. */
    private static final int PUSH_PERMISSION_ASKED = 2;

    private ServiceAvailability networkStatus = ServiceAvailability.ONLINE;
    private ConfigAssetReader spocManager;
    private Job job;
    /** The update dialog waits for an answer. */
    private boolean resultPending;
    /** The info dialog is showing; availability is checked again when it is dismissed. */
    private boolean resumeRequired;
    /** The user chose to continue in the update dialog. */
    private boolean setupEnabled;

    public ServiceAvailability getNetworkStatus() {
        return networkStatus;
    }

    public void setNetworkStatus(ServiceAvailability networkStatus) {
        this.networkStatus = networkStatus;
    }

    /** The id as a URL query value (UTF-8). */
    public String encodeQueryValue(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Built on the first call from the config of the stored temporary domain and cached. A missing
     * client or config throws RuntimeException.
     */
    public ConfigAssetReader getSpocManager(Context context) throws StorageException {
        if (spocManager == null) {
            ConfigClient client = EitherKt.getOrElse(ConfigClient.create(context), OnlineIdPresenter::failSpocCreation);
            String domain = AppPreferences.getInstance(context).getTmpDomain();
            ConfigSnapshot config = client.getConfig(domain);
            if (config == null) {
                throw new RuntimeException("SpocConfig not found for domain: " + domain);
            }
            spocManager = ConfigAssetReaderFactory.INSTANCE.createReader(config);
        }
        return spocManager;
    }

    /**
     * Asks for the notification permission (API 33 and above) unless the user was asked before or
     * the permission screen was already shown in this session.
     */
    public void loadUserProperties(Context context) {
        AppPreferences preferences = AppPreferences.getInstance(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && preferences.getPushPermissionStatus() < PUSH_PERMISSION_ASKED
                && !preferences.isSessionStarted()) {
            getViewOptional().showPushPermission();
        }
    }

    /**
     * Resolves the session of an identify link to its transaction, then opens that transaction.
     * A session that does not resolve shows the unexpected-transaction screen.
     */
    public void startOnlineFlow(Context context, String sessionId) {
        final Context appContext = context.getApplicationContext();
        getViewOptional().showProgress3();
        try {
            job = SessionResolver.Companion.resolveTransactionId(appContext, sessionId, new SessionResolver.TransactionIdCallback() {
                @Override
                public void onSuccess(String transactionId) {
                    getViewOptional().hideProgress6();
                    fetchTransaction(appContext, transactionId);
                }

                @Override
                public void onError(RuntimeException exception) {
                    Timber.e(exception);
                    getViewOptional().hideProgress6();
                    getViewOptional().showCancelled();
                }
            });
        } catch (Exception e) {
            Timber.e(e);
            getViewOptional().hideProgress6();
            getViewOptional().showCancelled();
        }
    }

    /** Loads the transaction from the server and shows its detail. */
    public void fetchTransaction(final Context context, String transactionId) {
        getViewOptional().showProgress3();
        try {
            Account account = ManagerCache.getAccount(context);
            account.fetchCardDetails(context, transactionId, new TransactionCallback() {
                @Override
                public void onTransaction(CMTransaction transaction) {
                    getViewOptional().hideProgress6();
                    try {
                        getViewOptional().showTransaction(new OnlineTransaction(transaction));
                    } catch (Exception e) {
                        Timber.e(e);
                        getViewOptional().showTransactionFailure();
                    }
                }

                @Override
                public void onError(SdkException exception) {
                    Timber.e(exception);
                    getViewOptional().hideProgress6();
                    processErrorResponse(context, exception);
                }
            });
        } catch (Exception e) {
            Timber.e(e);
            getViewOptional().hideProgress6();
            getViewOptional().showTransactionFailure();
        }
    }

    /** Home shows its view: availability is checked, so an offline Home shows the info dialog. */
    @Override
    public void onBindView(PaymentView view) {
        super.onBindView(view);
        checkAvailability(view.getViewContext());
    }

    /**
     * Records whether the network is reachable; when it is not, the info dialog is shown once
     * until it is dismissed (clearResumeRequired).
     */
    public void checkAvailability(Context context) {
        networkStatus = SpocUtils.isNetworkConnected(context)
                ? ServiceAvailability.ONLINE
                : ServiceAvailability.UNAVAILABLE_INTERNET;
        if (networkStatus != ServiceAvailability.ONLINE && !resumeRequired) {
            resumeRequired = true;
            getViewOptional().showFailure();
        }
    }

    public void clearResumeRequired() {
        resumeRequired = false;
    }

    public void clearResultPending() {
        resultPending = false;
    }

    /** Continue was chosen in the update dialog. */
    public void enableSetupFlag(Context context) {
        setupEnabled = true;
    }

    /** Restart was chosen in the update dialog: the state is set up again from the start. */
    public void restartSession(Context context) {
        setupEnabled = false;
        spocManager = null;
        checkAvailability(context);
    }

    @Override
    public void handleCustomErrorCode(SdkException exception) {
        switch (exception.getCode()) {
            // the codes the loading screen also treats as an expired transaction
            case 205:
            case 207:
            case 208:
                getViewOptional().retry();
                break;
            default:
                getViewOptional().showTransactionFailure();
        }
    }

    @Override
    public void handleNetworkException() {
        getViewOptional().showNetworkError();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (job != null) {
            job.cancel(null);
        }
    }

    private static Object failSpocCreation(Object error) {
        throw new RuntimeException("Failed to create SpocManager instance.");
    }
}
