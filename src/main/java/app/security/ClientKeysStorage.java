package app.security;

import app.core.CmsdkCore;
import app.log.Log2;
import app.secure.storage.EncryptedSharedPreferences2;
import app.security2.StorageType;
import app.crypto.CryptoException;
import keystore.KeyStorage;
import storage.PrefsStorage;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Enumeration;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

/**
 *  Handles storage and creation of keys and KeyManagers for different purposes (confidentiality, authentication).
 */
public class ClientKeysStorage {

    private static final String LOG_TAG = "STG:ClientKeysStorage";

    /**
     * The purpose is appended to every preference key and entry alias. This keeps authentication
     * and confidentiality keys of one configuration apart in the shared storage.
     */
    private static final String KEY_AUTHENTICATION = "AUTHENTICATION";
    private static final String KEY_CONFIDENTIALITY = "CONFIDENTIALITY";
    /**
     * These preference keys hold the alias of the temporary and the persistent entry, not the key
     * itself.
     */
    private static final String KEY_TEMP_PRIVATE_KEY_NAME = "TEMP_PRIVATE_KEY_NAME";
    private static final String KEY_PERSISTENT_PRIVATE_KEY_NAME = "PERSISTENT_PRIVATE_KEY_NAME";
    /**
     * Two alias slots, alternated by getFreeKeyName.
     */
    private static final String KEY_ENTRY_PRIVATE_KEY_1 = "ENTRY_PRIVATE_KEY_1";
    private static final String KEY_ENTRY_PRIVATE_KEY_2 = "ENTRY_PRIVATE_KEY_2";

    private final KeyStorage keyStorage;
    private final PrefsStorage preferences;
    private final String keySuffix;
    private final String configName;
    private SecureRandom random;
    private final boolean secure;

    private ClientKeysStorage(KeyStorage keyStorage, PrefsStorage preferences, String purpose, String configName, boolean secure) {
        this.keyStorage = keyStorage;
        this.preferences = preferences;
        this.keySuffix = purpose;
        this.configName = configName;
        this.random = new SecureRandom();
        this.secure = secure;
    }

    static public ClientKeysStorage forAuthentication(Context context, String configurationName) throws StorageException {
        return create(context, configurationName, KEY_AUTHENTICATION);
    }

    static public ClientKeysStorage forConfidentiality(Context context, String configurationName) throws StorageException {
        return create(context, configurationName, KEY_CONFIDENTIALITY);
    }

    private static ClientKeysStorage create(Context context, String configName, String keyPurpose) throws StorageException {

        // The same flag selects secure behaviour for both the key storage and the preference
        // store.
        boolean secure = CmsdkCore.isActive();

        KeyStorage keyStorage = KeyStorage.KeyStorageFactory.create(context, configName, secure);

        // One preference file per configuration name; both purposes share it and are separated by
        // the suffix.
        String prefsName = "com.zallador.casemobile.sdk.core.CSM_SP_Simple_" + "com.zallador.casemobile.sdk.core.CSM_SP_ClientKeysStorage_config_" + configName;
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        EncryptedSharedPreferences2 securePreferences = CmsdkCore.createSecureStore(context, prefs, secure);
        PrefsStorage preferences = new PrefsStorage(securePreferences);

        return new ClientKeysStorage(keyStorage, preferences, keyPurpose, configName, secure);
    }

    /**
     * Generates a key pair whose private key is saved in the key storage and marks it as temporary.
     *
     * @param context Context instance
     * @return Created key pair with saved private key.
     */
    public KeyPair generateKeyPair(Context context) throws CryptoException, StorageException {
        KeyPair keyPair;
        // The alias never equals the persistent one, so the persistent key survives until
        // promotion. Repeated calls before promotion reuse the same alias.
        String keyAlias = getFreeKeyName();
        keyPair = keyStorage.generateKeyPair(context, keyAlias);
        // The alias is recorded only after generation succeeds, so a failed generation leaves the
        // temporary slot unchanged.
        preferences.putString(getKeyName(StorageType.Temporary), keyAlias);
        return keyPair;
    }

    public KeyManager[] getKeyManagers() throws StorageException {
        KeyStore.Entry privateKeyEntry = getActiveEntry();
        if (privateKeyEntry == null) {
            throw new MissingKeyException("No client keys found in client credential storage for KeyManager[] creation");
        }

        try {
            // Ten random bytes; the password only protects this in-memory store.
            final byte[] password = new byte[10];
            random.nextBytes(password);
            final char[] keystorePassword = new String(password).toCharArray();
            KeyStore keyStore = createKeyStore(privateKeyEntry, keystorePassword);
            return createKeyManagers(keyStore, keystorePassword);
        } catch (NoSuchAlgorithmException | KeyStoreException | IOException | CertificateException e) {
            Log2.logError(LOG_TAG, e);
            // A missing algorithm maps to -7773; any other failure maps to -7772.
            int alternativeCode = (e instanceof NoSuchAlgorithmException ) ? -7773 : -7772;
            throw new StorageException(alternativeCode, "Error while getting key managers.", e);
        }
    }

    /**
     * The temporary key wins over the persistent one, so fresh credentials are used before
     * promotion. Returns null when neither alias is recorded.
     */
    private KeyStore.Entry getActiveEntry() throws StorageException {

        String keyAlias = null;

        if (hasKey(StorageType.Temporary)) {
            keyAlias = getRequiredAlias(StorageType.Temporary);
        } else if (hasKey(StorageType.Persistent)) {
            keyAlias = getRequiredAlias(StorageType.Persistent);
        }

        if (keyAlias != null) {
            return keyStorage.getEntry(keyAlias);
        } else {
            // we do not have any key set, return null
            return null;
        }
    }

    // Wraps the entry in an in-memory PKCS12 keystore protected by a random password
    private KeyStore createKeyStore(KeyStore.Entry entry, char[] keystorePassword) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Loading with nulls initialises an empty keystore, which setEntry requires.
        keyStore.load(null, null);
        keyStore.setEntry("Client key", entry, new KeyStore.PasswordProtection(keystorePassword));
        return keyStore;
    }

    public static KeyManager[] createKeyManagers(KeyStore keyStore) throws StorageException {
        return createKeyManagers(keyStore, null);
    }

    /**
     * The password must be the one that protects the key entry, or null where the store needs
     * none.
     */
    private static KeyManager[] createKeyManagers(KeyStore keyStore, char[] password) throws StorageException {
        try {
            // An empty store is reported as MissingKeyException (-7778). That is not one of the
            // caught types, so it passes through unchanged.
            if(keyStore.size() == 0) {
                // Not really an error... We just do not have any credentials
                throw new MissingKeyException("No client keys found in keystore for KeyManager[] creation");
            }
            final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, password);
            return keyManagerFactory.getKeyManagers();

        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException e) {
            Log2.debug(LOG_TAG, "Error occurred while creating key managers from keystore.");

            int errorCode = (e instanceof NoSuchAlgorithmException) ? -7773 : -7772;

            throw new StorageException(errorCode, "Error while converting key entry to key managers.", e);
        }
    }

    private void verifyCertificate(Certificate certificate, PublicKey publicKey) {
        PublicKey certificateKey = certificate.getPublicKey();
        // A null key on either side counts as a mismatch. The unchecked exception reaches callers
        // of storeCredentials.
        if (certificateKey == null || publicKey == null || !certificateKey.equals(publicKey)) {
            Log2.info(LOG_TAG, "Passed certificate is not issued for given keys");
            throw new IllegalArgumentException("Passed certificate is not issued for given keys.");
        }
    }

    /**
     * Checks whether a key alias of the given lifetime is recorded.
     *
     * @param type The lifetime of the key to be checked.
     * @return True, if a key alias is recorded. False otherwise.
     */
    private boolean hasKey(StorageType type) {
        String keyNameKey = getKeyName(type);

        // This only checks that an alias string is recorded, not that the entry still exists in
        // key storage.
        return preferences.getString(keyNameKey) != null;
    }

    /**
     * Makes the temporary key persistent (if one is present).
     * <p>
     * The previous persistent key, if any, is removed from the key storage and the temporary key slot is cleared.
     *
     * @return True, if the temporary key has been promoted to persistent key. False, if there is no temporary key set up.
     */
    public boolean promoteTemporaryKeys() throws StorageException {
        if (!hasKey(StorageType.Temporary)) {
            return false;
        } else {
            // The old persistent alias is read before it is overwritten, so its entry can still be
            // removed afterwards.
            String dropKeyName = preferences.getString(withSuffix(KEY_PERSISTENT_PRIVATE_KEY_NAME));

            preferences.putString(withSuffix(KEY_PERSISTENT_PRIVATE_KEY_NAME), preferences.getString(withSuffix(KEY_TEMP_PRIVATE_KEY_NAME)));
            preferences.putString(withSuffix(KEY_TEMP_PRIVATE_KEY_NAME), null);

            // The pointers are switched before the old entry is removed. If removal throws, the
            // new key is already persistent.
            if (dropKeyName != null) {
                keyStorage.remove(dropKeyName);
            }

            return true;
        }
    }

    // Alternates between two entry aliases so the persistent key is not overwritten
    private String getFreeKeyName() {
        // The empty default makes the comparison safe when nothing is persistent. Example with
        // suffix AUTHENTICATION: persistent ENTRY_PRIVATE_KEY_1_AUTHENTICATION yields
        // ENTRY_PRIVATE_KEY_2_AUTHENTICATION; anything else yields slot 1.
        String activeKeyName = preferences.getStringOrDefault(withSuffix(KEY_PERSISTENT_PRIVATE_KEY_NAME), "");
        if (activeKeyName.equals(withSuffix(KEY_ENTRY_PRIVATE_KEY_1))) {
            return withSuffix(KEY_ENTRY_PRIVATE_KEY_2);
        } else {
            return withSuffix(KEY_ENTRY_PRIVATE_KEY_1);
        }
    }

    private String getKeyName(StorageType type) {
        String keyNameKey;
        switch (type) {
            case Persistent:
                keyNameKey = KEY_PERSISTENT_PRIVATE_KEY_NAME;
                break;

            case Temporary:
                keyNameKey = KEY_TEMP_PRIVATE_KEY_NAME;
                break;

            // Only Persistent and Temporary have a preference key.
            default:
                throw new IllegalArgumentException("Unknown KeyLifeTime value");
        }

        return withSuffix(keyNameKey);
    }

    private String getRequiredAlias(StorageType type) throws StorageException {
        String alias = preferences.getString(getKeyName(type));
        if (alias == null) {
            // Same code as MissingKeyException, but thrown as a plain StorageException.
            throw new StorageException(-7778,
                    "Requested client credential can not be found in keystore. If it was added before, it could be deleted, or invalidated by persisting temporary keys.");
        }
        return alias;
    }

    /**
     * Imports the first private key entry of the given keystore together with its certificate
     * and marks it as temporary.
     *
     * @param defaultCredential Loaded keystore with the default credentials, or null if none are used.
     */
    public void importDefaultCredentials(KeyStore defaultCredential) {
        if (defaultCredential == null) {
            Log2.verbose(LOG_TAG, "Default client credentials is not used.");
            return;
        }

        try {
            Enumeration<String> aliases = defaultCredential.aliases();

            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();

                // The entry is read without a protection parameter.
                KeyStore.Entry entry = defaultCredential.getEntry(alias, null);
                if (defaultCredential.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class)) {
                    Certificate certificate = ((KeyStore.PrivateKeyEntry) entry).getCertificate();
                    PublicKey publicKey = certificate.getPublicKey();
                    PrivateKey privateKey = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();

                    storeCredentials(new KeyPair(publicKey, privateKey), certificate);
                    // Only the first key entry in enumeration order is imported; later ones are
                    // ignored.
                    break; //load only first entry
                }
            }
        } catch (KeyStoreException | UnrecoverableEntryException | StorageException | NoSuchAlgorithmException e) {
            Log2.debug(LOG_TAG, "Default client credentials was not added to storage and will not be used.");
        }
    }

    /**
     * Stores KeyPair together with given certificate in the secure storage as current temporary credentials.
     * @param keyPair Key pair to be stored
     * @param certificate Certificate to be stored with keypair
     * @throws IllegalArgumentException wrong certificate has been provided
     * @throws StorageException error occurred during storing
     */
    public void storeCredentials(KeyPair keyPair, Certificate certificate) throws StorageException {
        // Verification runs before any write, so a mismatched pair leaves storage unchanged.
        verifyCertificate(certificate, keyPair.getPublic());
        String keyAlias = getFreeKeyName();
        keyStorage.storePrivateKey(keyAlias, keyPair.getPrivate(), new Certificate[]{certificate});
        // The temporary alias is recorded only after the key is stored. Any previous temporary
        // alias is replaced.
        preferences.putString(getKeyName(StorageType.Temporary), keyAlias);
    }

    /**
     * Removes the currently set up key from the storage.
     * <p>
     * If there is a key of the given lifetime set in the storage, remove it from the storage.
     *
     * @param type The lifetime of the key to be removed.
     * @return True, if a key of the selected lifetime has been removed, false if the keystore does not contain a key of the given type.
     */
    public boolean removeKey(StorageType type) throws StorageException {
        if (!hasKey(type)) {
            // the key was not set in the storage
            return false;
        }

        // The entry is removed before its alias is cleared. If removal throws, the alias stays
        // recorded.
        keyStorage.remove(getRequiredAlias(type));
        preferences.putString(getKeyName(type), null);

        return true;
    }

    private String withSuffix(String part) {
        // Example: TEMP_PRIVATE_KEY_NAME with purpose CONFIDENTIALITY gives
        // TEMP_PRIVATE_KEY_NAME_CONFIDENTIALITY.
        return part + "_" + keySuffix;
    }

    public Certificate getCertificate(StorageType storageType) throws StorageException {
        // Throws a StorageException with code -7778 when no alias of this lifetime is recorded.
        String alias = getRequiredAlias(storageType);
        return keyStorage.getCertificate(alias);
    }

    public KeyPair getKeyPair(StorageType storageType) throws StorageException {
        String alias = getRequiredAlias(storageType);
        return keyStorage.getKeyPair(alias);
    }

    public String getConfigName() {
        return configName;
    }
}
