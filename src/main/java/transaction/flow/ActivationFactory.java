/*
 * Static factory that builds the per-account credential stores, crypto sessions and transaction
 * flows used after activation. An Account supplies a codename and a storage type. The type selects
 * one of three store builds: TYPE_1 over core account storage and symmetric keys, TYPE_2 over
 * encrypted preferences and the Android key store, and TYPE_3 over encrypted preferences and a
 * password-protected key store file. buildHandler joins a store, a session, a decryption session,
 * an SSL context and the account's endpoint into a TransactionFlow, which the PIN and fingerprint
 * flows then wrap. Security policies come from defaultFlow or flowFor and are refreshed from
 * PolicyProvider on every call.
 */
package transaction.flow;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.zallador.casemobilesdk.core.crypto.algorithms.CMHashHelper;
import com.zallador.casemobilesdk.object.CMTransaction;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.EnumSet;

import javax.net.ssl.SSLContext;

import app.account.Account;
import app.account.AccountTypeConfig;
import app.config.AccountTypeDefinition;
import app.bridge.DeviceBridge;
import app.bridge.StorageBridge;
import app.core.CmsdkCore;
import app.jwe.PolicyProvider;
import app.policy.CustomSecurityPolicy;
import app.policy.SecurityPolicy;
import app.secure.Action;
import app.secure.AndroidKeyGenerator;
import app.secure.AndroidKeyGeneratorNoRandom;
import app.secure.ByteCodec;
import app.secure.CryptoStorage;
import app.secure.KeyPairSource;
import app.secure.KeyStoreWrapper;
import app.secure.PrivateFileStore;
import app.secure.RsaKeyPairGenerator;
import app.secure.SecurePreferences;
import app.secure.storage.EncryptedSharedPreferences2;
import app.security.ClientKeysStorage;
import app.security.StorageException;
import app.security2.AuthenticationMethod;
import app.security2.KeystoreUtils;
import app.security2.ThreatFlags;
import app.security3.BaseCredentialStore;
import app.security3.CredentialStore;
import app.security3.KeystoreCredentialStore;
import crypto.DecryptionSession;
import crypto.DecryptorFactory;
import keystore.wrapper.SymmetricKeyStorage;
import security.biometric.BiometricChecker;
import storage.PendingUserDataStorage;
import storage.SettingsStorage;
import storage.UserDataStorage;

public class ActivationFactory {
    /**
     * Created lazily from the core key material and shared by every defaultFlow caller; after that
     * it is only updated in place.
     */
    private static SecurityPolicy sharedStorage;

    /**
     * Each account name gets its own private SharedPreferences file, named by appending the name
     * to a fixed prefix, which CmsdkCore wraps as a secure store; allowSessionKey is true for
     * TYPE_2 and false for TYPE_3.
     */
    private static EncryptedSharedPreferences2 createStorage(Context appContext, String name, boolean allowSessionKey) throws StorageException {
        SharedPreferences prefs = appContext.getSharedPreferences("com.zallador.casemobile.sdk.account." + name, Context.MODE_PRIVATE);
        return CmsdkCore.createSecureStore(appContext, prefs, allowSessionKey);
    }

    /**
     * The first call builds the shared policy. Every call, including the first, reapplies
     * PolicyProvider.current() to that same instance, so references handed out earlier also see
     * the update.
     */
    public static SecurityPolicy defaultFlow() {
        if (sharedStorage == null) {
            ThreatFlags flags = CmsdkCore.getKeyMaterial();
            sharedStorage = new SecurityPolicy(flags);
        }
        sharedStorage.apply(PolicyProvider.current());
        return sharedStorage;
    }

    /**
     * A null set falls back to the shared default policy. Any other set gets a new
     * CustomSecurityPolicy on each call, so applying the current policy to it leaves the shared
     * instance untouched.
     */
    public static SecurityPolicy flowFor(EnumSet<AuthenticationMethod> authMethods) {
        if (authMethods == null) {
            return defaultFlow();
        }
        ThreatFlags sdkKeyMaterialProvider = CmsdkCore.getKeyMaterial();
        SecurityPolicy policy = new CustomSecurityPolicy(sdkKeyMaterialProvider, authMethods);
        policy.apply(PolicyProvider.current());
        return policy;
    }

    /**
     * The store and the session come from separate calls, so the session is never taken from
     * storage itself; for TYPE_2 and TYPE_3 it comes from a second, freshly built store. The
     * decryption session is built from storage's crypto parameters.
     */
    private static TransactionFlow buildHandler(Context appContext, Account storedServiceId, CMTransaction.TransactionType transactionType, EnumSet<AuthenticationMethod> defaultValue) throws StorageException {
        CredentialStore storage = createStorageFor(appContext, storedServiceId);
        CredentialStore.KeystoreOperations postOpKeyStore = createSession(appContext, storedServiceId);
        DecryptionSession keyStore = createKeyStore(storage);
        SSLContext sslContext = storedServiceId.createSslContext(appContext);
        AccountTypeConfig params = storedServiceId.getAccountTypeConfig(appContext);
        AccountTypeDefinition serverCredentialManager = params.getDefinition();
        String serviceId = params.getEndpoint();
        return new TransactionFlow(storedServiceId, storage, postOpKeyStore, keyStore, sslContext,
                serverCredentialManager, serviceId, transactionType, defaultValue);
    }

    /**
     * Loads a BKS key store from the private file with the given password, and turns any load
     * failure into StorageException -7775 with the cause kept. If readStream yields null,
     * KeyStore.load with a null stream starts an empty store. The stream is closed in the finally
     * block, and close errors are ignored.
     */
    private static KeyStore loadKeyStore(PrivateFileStore fileStore, char[] passwordChars) throws StorageException {
        InputStream dataStream = fileStore.readStream();
        KeyStore ks = null;
        try {
            ks = KeyStore.getInstance("BKS");
            ks.load(dataStream, passwordChars);
        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException e) {
            throw new StorageException(-7775, "Error occurred while loading no-aks key store.", e);
        } finally {
            try {
                if (dataStream != null) {
                    dataStream.close();
                }
            } catch (IOException ignored) {
            }
        }
        return ks;
    }

    private static DecryptionSession createKeyStore(CredentialStore credentialStore) {
        return DecryptorFactory.createSession(credentialStore.getCryptoParams());
    }

    /**
     * Uses the same sources as createType1Storage, but it wraps the account data in
     * PendingUserDataStorage, takes symmetric keys from the writable factory, and returns a
     * KeystoreCredentialStore.
     */
    private static CredentialStore.KeystoreOperations createSessionForType1(Context appContext, String storedServiceId) throws StorageException {
        Context applicationContext = appContext.getApplicationContext();
        UserDataStorage baseStorage = CmsdkCore.getAccountStore(applicationContext, storedServiceId);
        PendingUserDataStorage atomicStorage = new PendingUserDataStorage(baseStorage);
        ClientKeysStorage fallbackKeyMaterial = CmsdkCore.getFallbackKeys(applicationContext, storedServiceId);
        ClientKeysStorage keyMaterial = CmsdkCore.getKeys(applicationContext, storedServiceId);
        SymmetricKeyStorage.WritableKeyStorage keyStore = SymmetricKeyStorage.Factory.createWritable(storedServiceId);
        return new KeystoreCredentialStore(atomicStorage, fallbackKeyMaterial, keyMaterial, keyStore);
    }

    /**
     * Dispatches on the storage type and always passes the application context down. A null type
     * makes the switch throw NullPointerException; the default branch is reached only by a type
     * this switch does not list.
     */
    public static CredentialStore createStorageForType(Context appContext, String storedServiceId, SettingsStorage.StorageType storageIndex) throws StorageException {
        Context applicationContext = appContext.getApplicationContext();
        switch (storageIndex) {
            case TYPE_1:
                return createType1Storage(applicationContext, storedServiceId);
            case TYPE_2:
                return createType2Storage(applicationContext, storedServiceId);
            case TYPE_3:
                return createType3Storage(applicationContext, storedServiceId);
            default:
                throw new AssertionError("Unknown enum value");
        }
    }

    /**
     * The account's codename is the key for every store and session built for that account.
     */
    public static CredentialStore createStorageFor(Context appContext, Account storedServiceId) throws StorageException {
        SettingsStorage.StorageType storageIndex = storedServiceId.getAccountType();
        String tag = storedServiceId.getCodename();
        return createStorageForType(appContext, tag, storageIndex);
    }

    /**
     * API 29 and later get AndroidKeyGeneratorNoRandom; older versions get AndroidKeyGenerator.
     */
    private static KeyPairSource createKeyStoreFactory(Context appContext) {
        if (Build.VERSION.SDK_INT >= 29) {
            return new AndroidKeyGeneratorNoRandom();
        }
        return new AndroidKeyGenerator();
    }

    /**
     * The key store password is derived from the service id alone by CMHashHelper.hashStorageKey.
     * A null hash is reported as StorageException -7775.
     */
    private static char[] loadPassword(String storedServiceId) throws StorageException {
        String backupKey = CMHashHelper.hashStorageKey(storedServiceId);
        if (backupKey == null) {
            throw new StorageException(-7775, "Error occurred while loading no-aks key store.");
        }
        return backupKey.toCharArray();
    }

    /**
     * Session counterpart of createStorageForType, with the same dispatch and the same null and
     * default behavior.
     */
    public static CredentialStore.KeystoreOperations createSessionForTypeOf(Context appContext, String storedServiceId, SettingsStorage.StorageType storageIndex) throws StorageException {
        Context applicationContext = appContext.getApplicationContext();
        switch (storageIndex) {
            case TYPE_1:
                return createSessionForType1(applicationContext, storedServiceId);
            case TYPE_2:
                return createType2Session(applicationContext, storedServiceId);
            case TYPE_3:
                return createType3Session(applicationContext, storedServiceId);
            default:
                throw new AssertionError("Unknown enum value");
        }
    }

    /**
     * Builds the PIN TransactionFlow and wraps it in an ActivationPinFlow; createPinControl adds a
     * DeviceBridge around that flow.
     */
    public static ActivationPinFlow createPinFlow(Context appContext, Account storedServiceId) throws StorageException {
        TransactionFlow handler = createPinHandler(appContext, storedServiceId);
        return new ActivationPinFlow(appContext, handler);
    }

    public static DeviceBridge createPinControl(Context appContext, Account storedServiceId) throws StorageException {
        ActivationPinFlow cmActivationPinFlowControl = createPinFlow(appContext, storedServiceId);
        return new DeviceBridge(cmActivationPinFlowControl);
    }

    /**
     * TYPE_3 and TYPE_2 sessions come from a newly built CryptoStorage, so each call opens the
     * store again; for TYPE_3 that means reading the key store file again.
     */
    private static CredentialStore.KeystoreOperations createType3Session(Context appContext, String storedServiceId) throws StorageException {
        return ((CryptoStorage) createType3Storage(appContext, storedServiceId)).createCryptoSession();
    }

    /**
     * Combines account data, fallback and regular client keys from CmsdkCore, and symmetric keys
     * from SymmetricKeyStorage.Factory.create, into a BaseCredentialStore.
     */
    private static CredentialStore createType1Storage(Context appContext, String storedServiceId) throws StorageException {
        UserDataStorage baseStorage = CmsdkCore.getAccountStore(appContext, storedServiceId);
        ClientKeysStorage fallbackKeyMaterial = CmsdkCore.getFallbackKeys(appContext, storedServiceId);
        ClientKeysStorage keyMaterial = CmsdkCore.getKeys(appContext, storedServiceId);
        SymmetricKeyStorage keyStore = SymmetricKeyStorage.Factory.create(storedServiceId);
        return new BaseCredentialStore(baseStorage, fallbackKeyMaterial, keyMaterial, keyStore);
    }

    private static CredentialStore.KeystoreOperations createType2Session(Context appContext, String storedServiceId) throws StorageException {
        return ((CryptoStorage) createType2Storage(appContext, storedServiceId)).createCryptoSession();
    }

    /**
     * Values go through encrypted preferences with Base64 coding, and keys live in the key store
     * opened by KeystoreUtils.openAndroidKeyStore.
     */
    private static CredentialStore createType2Storage(Context appContext, String storedServiceId) throws StorageException {
        EncryptedSharedPreferences2 prefs = createStorage(appContext, storedServiceId, true);
        ByteCodec appPreferences = ByteCodec.Base64Coder.create();
        KeyPairSource keyStoreFactory = createKeyStoreFactory(appContext);
        SecurePreferences preferences = new SecurePreferences(storedServiceId, prefs, appPreferences, "v2/%1$s/%2$s");
        KeyStore keyStore = KeystoreUtils.openAndroidKeyStore();
        KeyStoreWrapper keyStoreWrapper = KeyStoreWrapper.KeyStoreWrapperFactory.createSingleKeyStoreWrapper(keyStore, keyStoreFactory);
        // From API 28 the single-key wrapper is wrapped again by a delegating wrapper over the
        // same key store; older versions use the single-key wrapper alone.
        if (Build.VERSION.SDK_INT >= 28) {
            keyStoreWrapper = KeyStoreWrapper.KeyStoreWrapperFactory.createDelegatingKeyStoreWrapper(keyStoreWrapper, keyStore);
        }
        return new CryptoStorage(preferences, keyStoreWrapper);
    }

    /**
     * Keys are RSA pairs kept in a BKS file in private app storage rather than in the platform key
     * store, and the file is opened with a password derived from the service id.
     */
    private static CredentialStore createType3Storage(Context appContext, String storedServiceId) throws StorageException {
        EncryptedSharedPreferences2 prefs = createStorage(appContext, storedServiceId, false);
        ByteCodec appPreferences = ByteCodec.Base64Coder.create();
        KeyPairSource keyStoreFactory = new RsaKeyPairGenerator();
        SecurePreferences preferences = new SecurePreferences(storedServiceId, prefs, appPreferences, "v2/%1$s/%2$s");
        // For example, service id "abc" gives
        // "com.zallador.casemobile.sdk.account.v2/keystore/abc.ks".
        String fileName = String.format("com.zallador.casemobile.sdk.account.v2/keystore/%1$s.ks", storedServiceId);
        PrivateFileStore fileStore = new PrivateFileStore(appContext, fileName);
        // The password and the loaded key store are shared with the write-back action, so it saves
        // to the same file under the same password.
        char[] password = loadPassword(storedServiceId);
        KeyStore keyStore = loadKeyStore(fileStore, password);
        Action action = createStoreCallback(fileStore, password, keyStore);
        KeyStoreWrapper keyStoreWrapper = KeyStoreWrapper.KeyStoreWrapperFactory.createSingleKeyStoreWrapper(keyStore, keyStoreFactory);
        // The single-key wrapper is wrapped by createPostOpKeyStoreWrapper together with the
        // write-back action.
        KeyStoreWrapper keyStoreWrapper2 = KeyStoreWrapper.KeyStoreWrapperFactory.createPostOpKeyStoreWrapper(keyStoreWrapper, action);
        return new CryptoStorage(preferences, keyStoreWrapper2);
    }

    /**
     * Stores the in-memory key store to the private file with the given password. Failures become
     * StorageException -7775 with the cause kept, and the stream is closed in the finally block
     * with close errors ignored.
     */
    private static Action createStoreCallback(PrivateFileStore fileStore, char[] password, KeyStore keyStore) {
        return new Action() {
            @Override
            public void execute() throws StorageException {
                OutputStream dataStream = fileStore.writeStream();
                try {
                    keyStore.store(dataStream, password);
                } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
                    throw new StorageException(-7775, "Error occurred while storing no-aks key store.", e);
                } finally {
                    try {
                        if (dataStream != null) {
                            dataStream.close();
                        }
                    } catch (IOException ignored) {
                    }
                }
            }
        };
    }

    /**
     * Session counterpart of createStorageFor, keyed by the account's codename and storage type.
     */
    public static CredentialStore.KeystoreOperations createSession(Context appContext, Account storedServiceId) throws StorageException {
        String tag = storedServiceId.getCodename();
        SettingsStorage.StorageType storageIndex = storedServiceId.getAccountType();
        return createSessionForTypeOf(appContext, tag, storageIndex);
    }

    /**
     * Pairs the fingerprint TransactionFlow with a new BiometricChecker in a FingerprintFlow;
     * createInfoControl wraps that result in a StorageBridge.
     */
    public static FingerprintFlow createFingerprintControl(Context appContext, Account storedServiceId) throws StorageException {
        TransactionFlow handler = createFingerprintHandler(appContext, storedServiceId);
        BiometricChecker fingerprintHelper = new BiometricChecker(appContext);
        return new FingerprintFlow(fingerprintHelper, handler);
    }

    public static StorageBridge createInfoControl(Context appContext, Account storedServiceId) throws StorageException {
        FingerprintFlow fingerprintControl = createFingerprintControl(appContext, storedServiceId);
        return new StorageBridge(fingerprintControl);
    }

    /**
     * Fingerprint flows run INT_ACTIVATE_FP transactions with FINGERPRINT as the method set; PIN
     * flows run INT_VERIFY_PIN with PIN.
     */
    private static TransactionFlow createFingerprintHandler(Context appContext, Account storedServiceId) throws StorageException {
        return buildHandler(appContext, storedServiceId, CMTransaction.TransactionType.INT_ACTIVATE_FP,
                EnumSet.of(AuthenticationMethod.FINGERPRINT));
    }

    private static TransactionFlow createPinHandler(Context appContext, Account storedServiceId) throws StorageException {
        return buildHandler(appContext, storedServiceId, CMTransaction.TransactionType.INT_VERIFY_PIN,
                EnumSet.of(AuthenticationMethod.PIN));
    }
}
