/*
 * Holds the SDK's process-wide state in static fields and builds it in init. init applies the PRNG
 * fixes, then initialize checks its arguments and sets the logger, certificate map, version store,
 * config, encrypted settings store and device info, creating some of these only if they are still
 * null. A failure becomes an int code in handleInitFailure, which may wipe shared preferences.
 * Success returns 0 and hands a threat-flag load to TaskExecutor. Getters throw
 * IllegalStateException while their field is unset. The session config, key storages, account
 * store and threat flags are built lazily on first use and dropped by clearCache.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.zallador.casemobilesdk.core.utils.support.PrngFixes;

import app.input2.InputDispatcher;

import app.log.Log2;
import app.log.Logger;
import app.log.LoggerAdapter;

import app.network.ssl.HttpConfig;
import app.network.ssl.TlsVersion;

import app.secure.storage.EncryptedSharedPreferences2;
import app.secure.storage.EncryptionAlgorithm;
import app.secure.storage.KeyStorage;

import app.security.ClientKeysStorage;
import app.security.Config;
import app.security.LegacyConfig;
import app.security.StorageException;

import app.security2.DeviceUtils;
import app.security2.ThreatFlags;
import app.security2.KeystoreUtils;
import app.security2.ResultAsyncTask;
import app.security2.SdkException;
import app.security2.TaskExecutor;

import app.strings.TlsContextProvider;

import app.device.DeviceInfo;

import storage.PropertiesStorage;
import storage.SettingsStorage;
import storage.StorageVersion;
import storage.UserDataStorage;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class CmsdkCore {

    /**
     * Encrypted settings store. It is set by initialize, nulled by clearCache and resetState, and
     * read through getSecureStore, which throws while it is null.
     */
    private static SettingsStorage secureStore;

    /**
     * Certificate providers keyed by account type. init replaces the map on each call, and
     * getCertificates looks providers up in it.
     */
    private static Map<String, TlsContextProvider> talsecCertificates;
    private static Config talsecConfig;
    /**
     * Threat flags built lazily by getKeyMaterial from bytes held in the settings store. The task
     * started by init asks for them first.
     */
    private static ThreatFlags keyMaterial;
    private static DeviceInfo deviceInfo;
    private static HttpConfig sessionConfig;
    private static UserDataStorage accountStore;
    private static Logger logger;
    /**
     * Created once and never nulled by clearCache or resetState, so isActive and checkInitialized
     * keep working after either of those runs.
     */
    private static StorageVersion versionStore;

    /**
     * Single-entry caches. Each holds the storage for the last account type requested and is
     * replaced when a different type is asked for.
     */
    private static ClientKeysStorage accountKeys;
    private static ClientKeysStorage fallbackKeys;


    /**
     * Logs the failure, then maps it to a return code. When classifyError gives -7777, stored
     * state is reset and that code is returned. When it gives -7776, that code is returned as is.
     * Any other result gives the SdkException's own code, or -4443 for any other exception type.
     */
    private static int handleInitFailure(Context context, Exception e) {
        Log2.error("API:CMSDKCore", new SdkException(-4443, "Handling init failure", e));

        int error = KeystoreUtils.classifyError(e);
        switch (error) {
            case -7777:
                // Because resetState nulls the settings store and config, the next init builds
                // them again instead of reusing the old instances.
                resetState(context);
                return error;
            case -7776:
                return error;
            default:
                if (e instanceof SdkException) {
                    return ((SdkException) e).getCode();
                }
                return -4443;
        }
    }

    /**
     * Wipes the app's shared preferences through DeviceUtils, then writes the fixed version
     * through checkInitialized, then drops the store and config so isInitialized reports false.
     * checkInitialized throws if the version store was never created.
     */
    private static void resetState(Context context) {
        DeviceUtils.clearSharedPrefs(context);
        checkInitialized();

        secureStore = null;
        talsecConfig = null;
    }

    /**
     * Picks strict threat-flag settings when the config's isFingerprintForShortFlags is true and
     * standard ones otherwise. getConfig throws before init.
     */
    private static ThreatFlags.Config resolveMode() {
        if (getConfig().isFingerprintForShortFlags()) {
            return ThreatFlags.Config.strict();
        }
        return ThreatFlags.Config.standard();
    }

    /**
     * A null logger or certificate map is rejected before any field changes. Calling init again
     * always replaces the logger, certificates and config and reruns InputDispatcher.init, but
     * keeps the existing version store, settings store and device info.
     */
    private static void initialize(Context context, Config config, Logger logger, Map<String, TlsContextProvider> certificates) throws StorageException {
        if (logger == null) {
            throw new IllegalArgumentException("CMSDKCore.init() - Passed logger is null.");
        }
        if (certificates == null) {
            throw new IllegalArgumentException("CMSDKCore.init() - Passed talsec certificates is null.");
        }
        CmsdkCore.logger = logger;
        InputDispatcher.init(context);
        talsecCertificates = certificates;

        // Created before the settings store, whose creation can throw StorageException, so the
        // reset path in handleInitFailure can still find it.
        if (versionStore == null) {
            versionStore = new StorageVersion(getVersionPreferences(context));
        }
        // A null config falls back to a legacy config named default that is backed by an empty
        // Properties.
        if (config == null) {
            talsecConfig = new LegacyConfig("default", new PropertiesStorage(new Properties()));
        } else {
            talsecConfig = config;
        }
        // useAndroidKeystore returns true, so suffixFor gives an empty suffix and the base
        // preference file name is used.
        if (secureStore == null) {
            boolean useAks = useAndroidKeystore();
            EncryptedSharedPreferences2 preferences = CmsdkCore.createSecureStore(
                    context,
                    context.getSharedPreferences("com.zallador.casemobile.sdk.core.CSM_SP_Preferences" + suffixFor(useAks), 0),
                    useAks
            );
            secureStore = new SettingsStorage(preferences);
        }
        // Combines the Android ID with the app version and is computed only once per process.
        if (deviceInfo == null) {
            String deviceId = DeviceUtils.getAndroidId(context);
            String version = DeviceUtils.getAppVersion(context);
            deviceInfo = new DeviceInfo(version, deviceId);
        }
    }

    public static boolean useAndroidKeystore() {
        return true;
    }

    /**
     * Passes useAks on to the key storage factory, builds the cipher algorithm from that key
     * storage, and returns encrypted preferences backed by the same SharedPreferences.
     */
    public static EncryptedSharedPreferences2 createSecureStore(Context context, SharedPreferences sp, boolean useAks) throws StorageException {
        EncryptionAlgorithm algorithm = EncryptionAlgorithm.CipherKeyFactory.create(KeyStorage.KeyStorageFactory.create(context,
                sp,
                useAks)
        );
        return new EncryptedSharedPreferences2(sp, algorithm);
    }

    /**
     * Takes the useAks flag from isActive, so it throws IllegalStateException until init has
     * created the version store.
     */
    public static EncryptedSharedPreferences2 createDefaultSecureStore(Context context, SharedPreferences sp) throws StorageException {
        return createSecureStore(context, sp, isActive());
    }

    /**
     * Appended to the preference file name. For example, true gives no suffix and false gives
     * _non_aks.
     */
    public static String suffixFor(boolean useAks) {
        return useAks ? "" : "_non_aks";
    }

    /**
     * Besides throwing when no version store exists, this writes a fixed version value into the
     * store, and resetState relies on that write.
     */
    private static void checkInitialized() {
        StorageVersion storageVersion = versionStore;
        if (storageVersion == null) {
            throw notInitialized();
        }
        storageVersion.setVersion(1803989619);
    }

    /**
     * True when the version store reports its stored version as current.
     */
    public static boolean isActive() {
        StorageVersion storageVersion = versionStore;
        if (storageVersion == null) {
            throw notInitialized();
        }
        return storageVersion.isCurrentVersion();
    }

    private static SharedPreferences getVersionPreferences(Context context) {
        return context.getSharedPreferences("com.zallador.casemobile.sdk.version", 0);
    }

    /**
     * Fails in two ways: before init there is no map, and a type missing from the map passed to
     * init has no entry.
     */
    public static TlsContextProvider getCertificates(String accountType) {
        Map<String, TlsContextProvider> map = talsecCertificates;
        if (map == null) {
            throw notInitialized();
        }
        TlsContextProvider certificates = map.get(accountType);
        if (certificates == null) {
            throw new IllegalStateException("TalsecCertificates not initialized for account type: " + accountType);
        }
        return certificates;
    }

    private static IllegalStateException notInitialized() {
        return new IllegalStateException("CMSDKCore was not initialized yet. Call CMSDKCore.init() method.");
    }

    /**
     * Checks only three fields. It becomes false after clearCache or resetState, even though the
     * logger and device info stay set.
     */
    public static boolean isInitialized() {
        return versionStore != null && secureStore != null && talsecConfig != null;
    }

    /**
     * Nulls the lazily built objects so they are rebuilt on next use. Because secureStore is
     * nulled too, getSecureStore and getKeyMaterial throw until init runs again. The config,
     * logger, certificates, device info and version store are kept.
     */
    public static void clearCache() {
        secureStore = null;
        keyMaterial = null;
        accountStore = null;
        accountKeys = null;
        fallbackKeys = null;
        sessionConfig = null;
    }

    public static Config getConfig() {
        Config config = talsecConfig;
        if (config == null) {
            throw notInitialized();
        }
        return config;
    }

    /**
     * Built once from the config's request and response timeouts, with empty headers, a logger
     * adapter and TLS 1.3. A config replaced by a later init does not reach this cached value
     * until clearCache runs.
     */
    public static HttpConfig getSessionConfig() {
        if (sessionConfig == null) {
            sessionConfig = new HttpConfig(
                    getConfig().getRequestTimeout(),
                    getConfig().getResponseTimeout(),
                    new HashMap<String, String>(),
                    new LoggerAdapter(),
                    TlsVersion.TLSv1_3
            );
        }
        return sessionConfig;
    }

    public static DeviceInfo getDeviceInfo() {
        DeviceInfo deviceInfo = CmsdkCore.deviceInfo;
        if (deviceInfo == null) {
            throw notInitialized();
        }
        return deviceInfo;
    }

    /**
     * Caches one storage at a time. Requesting type A, then B, then A creates three instances,
     * because each switch replaces the cached one.
     */
    public static ClientKeysStorage getKeys(Context context, String accountType) throws StorageException {
        if (accountKeys == null || !accountKeys.getConfigName().equals(accountType)) {
            accountKeys = ClientKeysStorage.forAuthentication(context, accountType);
        }
        return accountKeys;
    }

    /**
     * Uses the same single-entry cache rule as getKeys, applied to the confidentiality key
     * storage.
     */
    public static ClientKeysStorage getFallbackKeys(Context context, String accountType) throws StorageException {
        if (fallbackKeys == null || !fallbackKeys.getConfigName().equals(accountType)) {
            fallbackKeys = ClientKeysStorage.forConfidentiality(context, accountType);
        }
        return fallbackKeys;
    }

    /**
     * Combines the mode from resolveMode with the threat-flag bytes read from the settings store,
     * so it throws before init or after clearCache.
     */
    public static ThreatFlags getKeyMaterial() {
        if (keyMaterial == null) {
            ThreatFlags.Config mode = resolveMode();
            byte[] material = getSecureStore().getThreatFlags();
            keyMaterial = new ThreatFlags(mode, material);
        }
        return keyMaterial;
    }

    public static SettingsStorage getSecureStore() {
        SettingsStorage settingsStorage = secureStore;
        if (settingsStorage == null) {
            throw notInitialized();
        }
        return settingsStorage;
    }

    /**
     * Rebuilds the store when nothing is cached, when the cached store has no codename, or when
     * its codename differs from accountClass.
     */
    public static UserDataStorage getAccountStore(Context context, String accountClass) throws StorageException {
        if (accountStore == null || accountStore.getStorageCodename() == null || !accountStore.getStorageCodename().equals(accountClass)) {
            accountStore = UserDataStorage.UserDataStorageFactory.create(context, accountClass);
        }
        return accountStore;
    }

    public static Logger getLogger() {
        Logger logger = CmsdkCore.logger;
        if (logger == null) {
            throw notInitialized();
        }
        return logger;
    }

    /**
     * Hands getKeyMaterial to TaskExecutor as a task. A failure there is only logged and does not
     * change the code init returns.
     */
    private static void initAsync(Context context) {
        TaskExecutor.run(new ResultAsyncTask<Void>() {

            @Override
            public void onError(SdkException e) {
                Log2.error("API:CMSDKCore", new SdkException(-4443, "Async init failure", e));
            }

            @Override
            public Void compute() {
                getKeyMaterial();
                return null;
            }

            @Override
            public void onSuccess(Void obj) {
            }

        });
    }

    /**
     * Returns 0 on success or the code from handleInitFailure. The background load starts only
     * after initialize succeeds.
     */
    public static int init(Context context, Config config, Logger logger, Map<String, TlsContextProvider> certificates) {
        // The PRNG fixes are applied before initialize creates any encrypted store or keys.
        PrngFixes.apply();
        try {
            initialize(context, config, logger, certificates);
        } catch (Exception e) {
            return handleInitFailure(context, e);
        }
        initAsync(context);
        return 0;
    }
}
