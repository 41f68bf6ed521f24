/*
 * Represents one stored account, identified by a codename of the form domain_@_contractId, and
 * forwards account operations to helper objects it builds on first use. Each public operation gets
 * or builds its helper from the given Context and calls it with the caller's listener. A thrown
 * StorageException reaches onError unchanged, and any other exception is wrapped in SdkException
 * first. The credential store is created on first use, and the biometric enrollment check runs at
 * that moment. Equality, hashing and ordering all use only the codename, so two Account objects
 * with the same codename are interchangeable in sets and sorted arrays.
 */
package app.account;

import android.content.Context;

import auth.CertificateProvider;
import auth.CmPinAuthentication;

import security.biometric.BiometricChecker;

import app.bridge.AuthBridge;
import app.bridge.CryptoBridge;
import app.bridge.StorageBridge;
import app.bridge.TransactionBridge;

import com.zallador.casemobilesdk.object.CMTransaction;

import app.security2.AuthenticationMethod;
import app.security2.SdkException;
import app.security2.SdkUtils;

import app.config3.ConfigItem;

import app.core.CmsdkCore;

import app.crypto.CryptoException;

import app.security.StorageException;

import transaction.flow.ActivationFactory;

import app.log.Log2;

import storage.SettingsStorage;

import app.security3.CredentialStore;

import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;

import javax.net.ssl.SSLContext;

public class Account implements Comparable<Account> {

    /**
     * Full account key and the only input to equals, hashCode and compareTo.
     */
    private final String codename;

    /**
     * Part of the codename before the first _@_; it selects the certificates for createSslContext
     * and the stored account type config.
     */
    private final String domain;

    private final SettingsStorage.StorageType type;

    /**
     * Null until getKeyProvider first runs, and null again after clearServices.
     */
    private CredentialStore pinStore;

    /**
     * Built by getSignatureService; clearServices does not reset it, so it stays as long as this
     * Account does.
     */
    private StorageBridge certificateService;

    /**
     * Cached AuthBridge behind getTransactionService; it serves the payment, push token,
     * activation, count, topic, maintenance and validity calls.
     */
    private AuthBridge accountService;

    /**
     * Cached CryptoBridge behind getContactService; only signTransaction uses it.
     */
    private CryptoBridge transactionService;

    /**
     * Cached TransactionBridge behind getRecordService; it serves the history listing and
     * single-transaction lookups.
     */
    private TransactionBridge transactionsService;

    public Account(String codename, SettingsStorage.StorageType type) {
        this.codename = codename;
        // indexOf finds the first _@_, so "bank_@_42" gives domain "bank". A codename without _@_
        // gives index -1, and substring then throws StringIndexOutOfBoundsException, so no Account
        // can be built from it.
        this.domain = codename.substring(0, codename.indexOf("_@_"));
        this.type = type;
    }

    private CredentialStore getKeyProvider(Context context) throws StorageException {
        if (pinStore == null) {
            pinStore = ActivationFactory.createStorageFor(context, this);
            // Must come after the assignment: registerSignatureIfNeeded reads pinStore directly
            // and would throw NullPointerException if it were still null.
            checkKeys(context);
        }

        return pinStore;
    }

    /**
     * The first call's Context builds the bridge, and later Contexts are ignored. It is used for
     * enrollment, biometric signing and key removal.
     */
    private StorageBridge getSignatureService(Context context) throws StorageException {
        if (certificateService == null) {
            certificateService = ActivationFactory.createInfoControl(context, this);
        }

        return certificateService;
    }

    private AuthBridge getTransactionService(Context context) throws StorageException {
        if (this.accountService == null) {
            this.accountService = new AuthBridge(context, this);
        }

        return this.accountService;
    }

    private CryptoBridge getContactService(Context context) throws StorageException {
        if (this.transactionService == null) {
            this.transactionService = new CryptoBridge(context, this);
        }

        return this.transactionService;
    }

    private TransactionBridge getRecordService(Context context) throws StorageException {
        if (this.transactionsService == null) {
            this.transactionsService = new TransactionBridge(context, this);
        }

        return this.transactionsService;
    }

    /**
     * Only logs a StorageException, so creating the credential store never fails because of the
     * enrollment check.
     */
    private void checkKeys(Context context) {
        try {
            registerSignatureIfNeeded(context);
        } catch (StorageException exception) {
            Log2.error("API: CMAccount", exception);
        }
    }

    /**
     * Enrolls the device's biometric type only when a fingerprint secret exists. It also needs
     * either no stored modality, or a stored FINGERPRINT while the device offers FACE or IRIS with
     * status OK. Example: stored FINGERPRINT with device IRIS and status OK re-enrolls with IRIS,
     * while stored FINGERPRINT with device FINGERPRINT does nothing.
     */
    private void registerSignatureIfNeeded(Context context) throws StorageException {
        if (pinStore.hasFingerprintSecret()) {
            BiometricChecker checker = new BiometricChecker(context);
            AuthenticationMethod method = checker.getBiometricType();

            if (!pinStore.hasFingerprintModality()
                    || ((method == AuthenticationMethod.FACE || method == AuthenticationMethod.IRIS)
                    && checker.checkAvailability() == BiometricChecker.BiometricStatus.OK
                    && pinStore.getFingerprintModality() == AuthenticationMethod.FINGERPRINT)) {
                getSignatureService(context).getService().enrollFingerprint(method);
            }
        }
    }

    /**
     * Returns false instead of throwing when the bridge can't be built or the check fails; the
     * failure is only logged.
     */
    public boolean isRegistered(Context context) {
        try {
            return getSignatureService(context).getService().isEnrolled();
        } catch (Exception exception) {
            Log2.error("API: CMAccount", exception);
            return false;
        }
    }

    /**
     * Drops the credential store and three cached bridges, so the next calls rebuild them with the
     * Context they pass. The next key access also reruns the biometric check.
     */
    public void clearServices() {
        transactionsService = null;
        accountService = null;
        transactionService = null;
        pinStore = null;
    }

    /**
     * Delegates to AuthBridge.clearAll. As in every listener-based method here, results and errors
     * reach the caller only through the listener.
     */
    public void fetchTransactions(Context context, AccountCallback listener) {
        try {
            getTransactionService(context).clearAll(listener);
        } catch (StorageException exception) {
            listener.onError(exception);
        } catch (Exception exception) {
            listener.onError(SdkException.wrap(exception));
        }
    }

    public void requestPayment(Context context, String authTxCode, String nonce, ActionCallback listener) {
        try {
            // authTxCode and nonce go straight to AuthBridge.storeValue.
            getTransactionService(context).storeValue(authTxCode, nonce, listener);
        } catch (StorageException exception) {
            listener.onError(exception);
        } catch (Exception exception) {
            listener.onError(SdkException.wrap(exception));
        }
    }

    public void registerPushToken(Context context, PushProvider provider, String token, final ToggleCallback callback) {
        try {
            // The token and its provider go to AuthBridge.hasValue, and the outcome comes back
            // through ToggleCallback.onResult.
            getTransactionService(context).hasValue(token, provider, callback);
        } catch (StorageException exception) {
            callback.onError(exception);
        } catch (Exception exception) {
            callback.onError(SdkException.wrap(exception));
        }
    }

    public void signWithBiometric(Context context, AuthenticationMethod method, CmPinAuthentication auth, final CompletionCallback listener) {
        try {
            // Signs through the signature bridge with the chosen biometric method and the PIN
            // authentication.
            getSignatureService(context).sendRequest(method, auth, listener);
        } catch (StorageException exception) {
            listener.onError(exception);
        } catch (Exception exception) {
            listener.onError(SdkException.wrap(exception));
        }
    }

    @Override
    public boolean equals(Object o) {
        // getClass is used rather than instanceof, so a subclass instance never equals an Account,
        // even with the same codename.
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Account that = (Account) o;
        return codename.equals(that.codename);
    }

    /**
     * Returns true once clearFingerprint returns; any exception is logged and gives false.
     */
    public boolean deleteKey(Context context) {
        try {
            getSignatureService(context).getService().clearFingerprint();
            return true;
        } catch (Exception exception) {
            Log2.error("API: CMAccount", exception);
            return false;
        }
    }

    /**
     * Starts maintenance through the AuthBridge service. It returns true when that call returns,
     * and false after logging any exception.
     */
    public boolean deregister(Context context) {
        try {
            getTransactionService(context).getService().startMaintenance();
            return true;
        } catch (Exception exception) {
            Log2.error("API: CMAccount", exception);
            return false;
        }
    }

    public void sendActivationCode(Context context, String txId, boolean cancel, final AuthCallback listener) {
        try {
            // txId and the cancel flag go to AuthBridge.setFlag.
            getTransactionService(context).setFlag(txId, cancel, listener);
        } catch (StorageException exception) {
            listener.onError(exception);
        } catch (Exception exception) {
            listener.onError(SdkException.wrap(exception));
        }
    }

    public void signTransaction(Context context, byte[] data, auth.AuthCallback auth, Date time, ReceiptCallback listener) {
        try {
            // time becomes epoch milliseconds for decryptBlock. A null time throws
            // NullPointerException inside the try, so it reaches the listener wrapped.
            getContactService(context).decryptBlock(data, auth, time.getTime(), listener);
        } catch (StorageException exception) {
            listener.onError(exception);
        } catch (Exception exception) {
            listener.onError(SdkException.wrap(exception));
        }
    }

    /**
     * Returns Long.MIN_VALUE when the bridge can't be built. Only StorageException is caught, so
     * other exceptions propagate to the caller.
     */
    public long getLastSyncTime(Context context) {
        long time;

        try {
            time = getTransactionService(context).getService().getCertificateValidity();
        } catch (StorageException exception) {
            time = Long.MIN_VALUE;
            Log2.error("API: CMAccount", exception);
        }

        return time;
    }

    public void syncData(Context context, CountCallback listener) {
        try {
            // The count arrives through CountCallback.onCount.
            getTransactionService(context).getCount(listener);
        } catch (StorageException exception) {
            listener.onError(exception);
        } catch (Exception exception) {
            listener.onError(SdkException.wrap(exception));
        }
    }

    public void fetchTransactionHistory(Context context, EnumSet<CMTransaction.TransactionType> types, TransactionsCallback callback) {
        try {
            // Lists history restricted to the given transaction types.
            getRecordService(context).listTransactions(types, callback);
        } catch (StorageException exception) {
            callback.onError(exception);
        } catch (Exception exception) {
            callback.onError(SdkException.wrap(exception));
        }
    }

    public void subscribeToCollection(Context context, Collection<? extends ConfigItem> actionList, DataCallback callback) {
        // Turns the config items into name strings and reuses subscribeTopics, so both share its
        // error handling.
        subscribeTopics(context, ConfigItem.ConfigItemNames.toStringArray(actionList), callback);
    }

    public void subscribeTopics(Context context, String[] topics, DataCallback callback) {
        try {
            getTransactionService(context).fetchEntries(topics, callback);
        } catch (StorageException exception) {
            callback.onError(exception);
        } catch (Exception exception) {
            callback.onError(SdkException.wrap(exception));
        }
    }

    public SSLContext createSslContext(Context context) throws StorageException {
        // Trust comes from the certificates for this account's domain, and client keys come from
        // the credential store. The first call may create that store and run the biometric check.
        // StorageException propagates here instead of going to a callback.
        return SdkUtils.createSslContext(CmsdkCore.getCertificates(domain), getKeyProvider(context).getKeyManagers());
    }

    public void fetchCardDetails(Context context, String transactionId, boolean signed, final TransactionCallback callback) {
        try {
            getRecordService(context).findTransaction(transactionId, signed, callback);
        } catch (StorageException exception) {
            callback.onError(exception);
        } catch (Exception exception) {
            callback.onError(SdkException.wrap(exception));
        }
    }

    /**
     * Inverse of the constructor's split: buildAccountId("42", "bank") gives "bank_@_42". A domain
     * that itself contains _@_ would be split at its first occurrence and read back shorter.
     */
    public static String buildAccountId(String contractId, String domain) {
        return domain + "_@_" + contractId;
    }

    public String getDomain() {
        return domain;
    }

    public AccountTypeConfig getAccountTypeConfig(Context context) throws StorageException {
        // Looks the type up by this account's domain and returns null when no config for it has
        // been saved.
        return new AccountTypeManager(context).loadAccountType(getDomain());
    }

    public void sendPaymentTo(Context context, ConfigItem note, String orderCode, ActionCallback callback) {
        // A payment request whose auth code is the item's qualified name.
        requestPayment(context, note.qualifiedName(), orderCode, callback);
    }

    public AccountSession createSession(Context context) throws StorageException {
        // Builds a new session on every call; nothing is cached.
        return new AccountSession(context, this);
    }

    @Override
    public int compareTo(Account account) {
        return codename.compareTo(account.codename);
    }

    @Override
    public int hashCode() {
        return codename.hashCode();
    }

    public CertificateProvider createSecretStore(Context context) throws StorageException, CryptoException {
        // Wraps the credential store, which may be created and checked on this first use.
        return new CertificateProvider(getKeyProvider(context));
    }

    public void fetchCardDetails(Context context, String transactionId, TransactionCallback callback) {
        // Unsigned lookup, the same as the four-argument form with signed set to false.
        fetchCardDetails(context, transactionId, false, callback);
    }

    // Getters

    public String getCodename() {
        return codename;
    }

    /**
     * Storage type given at construction; AccountVault stores its numeric code.
     */
    public SettingsStorage.StorageType getAccountType() {
        return type;
    }
}
