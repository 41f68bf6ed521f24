/*
 * Backs a settings screen for the registered account: logging out, requesting deactivation,
 * fingerprint and preference toggles, and reading per-domain remote configuration. Actions look up
 * the account from ManagerCache on each call. On a completed logout or activation request they
 * deregister it and clear the cache before showing the welcome screen. The domain stored in
 * AppPreferences selects which configuration snapshot is fetched. getSpocManager caches the reader
 * built from that snapshot in a field, while deactivate3 fetches the snapshot afresh on every
 * call. Failures are logged and mapped to retry, confirm-dialog or offline views.
 */
package app.online;

import android.content.Context;
import android.os.Bundle;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import app.account.Account;
import app.account.AuthCallback;
import app.account.CountCallback;
import app.auth.AppPreferences;
import app.auth.ManagerCache;
import app.security.StorageException;
import app.security2.SdkException;
import app.spoc.settings.ConfigAssetReader;
import app.spoc.settings.ConfigAssetReaderFactory;
import app.spoc.settings.ConfigClient;
import app.spoc.settings.ConfigSnapshot;
import Outcomes.EitherKt;
import transaction.ui.TransactionView;

import com.zallador.idport.base.viewmodel.ErrorHandlingViewModel;

import timber.log.Timber;

public class FingerprintSettingsViewModel extends ErrorHandlingViewModel<TransactionView> {
    /**
     * Built lazily by getSpocManager and reused afterwards. It stays null until the first build
     * succeeds.
     */
    private ConfigAssetReader spocManager;

    /**
     * Deregisters without waiting on a callback. An exception from any step skips the welcome
     * screen and shows a retry option instead.
     */
    public void logout(Context context) {
        try {
            Account account = ManagerCache.getAccount(context);
            account.deregister(context);
            ManagerCache.clearCache();
            getViewOptional().showWelcomeScreen();
        } catch (Exception e) {
            Timber.e(e);
            getViewOptional().showRetry();
        }
    }

    public void activate(Context context) {
        startProgress();
        try {
            Account account = ManagerCache.getAccount(context);
            // The account is deregistered and the cache cleared only after the code request
            // reports success. An SDK error and a synchronous exception both stop progress and
            // show the confirm dialog.
            account.sendActivationCode(context, null, true, new AuthCallback() {
                @Override
                public void onError(SdkException e) {
                    Timber.e(e);
                    stopProgress();
                    getViewOptional().showConfirmDialog();
                }

                @Override
                public void onSuccess() {
                    stopProgress();
                    account.deregister(context);
                    ManagerCache.clearCache();
                    getViewOptional().showWelcomeScreen();
                }
            });
        } catch (Exception e) {
            Timber.e(e);
            stopProgress();
            getViewOptional().showConfirmDialog();
        }
    }

    /**
     * Lazily builds the reader. If client creation fails or the stored domain has no snapshot, a
     * RuntimeException is thrown and nothing is cached, so the next call tries again.
     */
    public ConfigAssetReader getSpocManager(Context context) throws StorageException {
        if (spocManager == null) {
           // getOrElse returns the created client. On failure it runs the lambda, which throws
           // rather than supplying a fallback.
           ConfigClient spocClient = EitherKt.getOrElse(ConfigClient.create(context), (e) -> {
                throw new RuntimeException("Failed to create SpocManager instance.");
            });

            String domain = AppPreferences.getInstance(context).getTmpDomain();

            ConfigSnapshot config = spocClient.getConfig(domain);

            if (config == null) {
                throw new RuntimeException("SpocConfig not found for domain: " + domain);
            }

            spocManager = ConfigAssetReaderFactory.INSTANCE.createReader(config);
        }

        return spocManager;
    }

    /**
     * Reads the deactivateMethod flag from the domain's config. When it is false, the list is just
     * refreshed with no progress shown. When it is true, account data is synced: a returned count
     * of exactly 1 shows the cancelled view, while any other count, such as 0 or 2, refreshes the
     * list.
     */
    public void deactivate3(Context context) {
        try {
            ConfigClient spocClient = EitherKt.getOrElse(ConfigClient.create(context), (e) -> {
                throw new RuntimeException("Failed to create SpocManager instance.");
            });

            String domain = AppPreferences.getInstance(context).getTmpDomain();

            ConfigSnapshot config = spocClient.getConfig(domain);

            if (config == null) {
                throw new RuntimeException("SpocConfig not found for domain: " + domain);
            }

            boolean shouldDeactivate = config.getFlag("deactivateMethod");

            if (!shouldDeactivate) {
                getViewOptional().refreshList();
                return;
            }

            startProgress();

            Account account = ManagerCache.getAccount(context);
            account.syncData(context, new CountCallback() {
                @Override
                public void onError(SdkException e) {
                    Timber.e(e);
                    stopProgress();
                    getViewOptional().showConfirmDialog();
                }

                @Override
                public void onCount(int count) {
                    stopProgress();
                    if (count == 1) {
                        getViewOptional().showCancelled();
                    } else {
                        getViewOptional().refreshList();
                    }
                }
            });
        } catch (Exception e) {
            Timber.e(e);
            stopProgress();
            getViewOptional().showConfirmDialog();
        }
    }

    public void loadStatus(Context context) {
        AppPreferences appPrefs = AppPreferences.getInstance(context);
        // The stored device name is passed as the argument of the view's showError method.
        getViewOptional().showError(appPrefs.getDeviceName());
    }

    public void checkFingerprintAvailability(Context context) {
        FingerprintManagerCompat fManager = FingerprintManagerCompat.from(context);
        // The checks run in order. Missing sensor hardware clears the list, hardware without
        // enrolled fingerprints shows the disabled state, and transactions are shown only when
        // both checks pass.
        if (!fManager.isHardwareDetected()) {
            getViewOptional().clearList();
        } else if (!fManager.hasEnrolledFingerprints()) {
            getViewOptional().showFingerprintDisabled();
        } else {
            getViewOptional().showTransactions();
        }
    }

    public void setPinEnabled(Context context, boolean enabled) {
        AppPreferences appPrefs = AppPreferences.getInstance(context);
        // The flag is only stored locally, through setAllowHapticResponse.
        appPrefs.setAllowHapticResponse(enabled);
    }

    public void setBiometricEnabled(Context context, boolean enabled) {
        AppPreferences appPrefs = AppPreferences.getInstance(context);
        // The flag is only stored locally, through setAllowNfcAuth.
        appPrefs.setAllowNfcAuth(enabled);
    }

    public void disableFingerprint(Context context) {
        try {
            Account account = ManagerCache.getAccount(context);
            // The key is deleted before the preference is cleared. If deleteKey throws, the
            // preference keeps its old value and the offline view is shown.
            account.deleteKey(context);
            AppPreferences.getInstance(context).setAllowFingerprint(false);
            getViewOptional().showFingerprintEnrollmentFailed();
        } catch (Exception e) {
            Timber.e(e);
            getViewOptional().showOffline();
        }
    }

    @Override
    public void handleCustomErrorCode(SdkException e) {
       // do nothing
    }

    @Override
    public void handleNetworkException() {
        getViewOptional().showNetworkError();
    }

    @Override
    public void onCreate(Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(arguments, savedInstanceState);
    }
}
