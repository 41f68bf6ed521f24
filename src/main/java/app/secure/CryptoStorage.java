/*
 * Reads stored credentials by pairing two stores. The SettingsStore maps each StorageKey name to
 * an alias, salt, secret or config value, and the KeyStoreWrapper holds the keys under those
 * aliases. Most lookups take two steps: read the alias from settings, then load the key, pair,
 * certificate or entry stored under it. Password unwrapping gathers the stored secret, its length,
 * the salt, the crypto config and the confidentiality private key, and hands them to KeyUnwrapper.
 * An absent setting surfaces as MissingKeyException, except in the methods that turn it into false
 * or into IllegalStateException.
 */
package app.secure;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;

import javax.crypto.SecretKey;
import javax.net.ssl.KeyManager;

import org.json.JSONException;
import org.json.JSONObject;

import auth.CmPinAuthentication;
import app.crypto.CryptoConfig;
import app.crypto.CryptoException;
import app.security.MissingKeyException;
import app.security.StorageException;
import app.security2.AuthenticationMethod;
import app.security2.KeyManagerConverter;
import app.security3.CredentialStore;

public class CryptoStorage implements CredentialStore {

    private final SettingsStore storage;
    private final KeyStoreWrapper keyStoreWrapper;

    public CryptoStorage(SettingsStore storage, KeyStoreWrapper keyStoreWrapper) {
        this.storage = storage;
        this.keyStoreWrapper = keyStoreWrapper;
    }

    /**
     * Throws MissingKeyException when the FP_SECRET setting itself is absent. If the setting
     * exists but its alias is not in the keystore, it returns false.
     */
    private boolean hasFingerprintKey() throws MissingKeyException {
        String alias = storage.getString(StorageKey.FP_SECRET.name());
        return keyStoreWrapper.containsKey(alias);
    }

    /**
     * The algorithm type and its JSON parameters are two separate settings. A malformed parameter
     * string makes the JSONObject constructor throw JSONException.
     */
    private CryptoConfig readCryptoConfig() throws MissingKeyException, JSONException {
        int algorithmsType = storage.getInt(StorageKey.ALGORITHMS_TYPE.name());
        String params = storage.getString(StorageKey.ALGORITHMS_PARAMS.name());
        JSONObject json = new JSONObject(params);
        return new CryptoConfig(algorithmsType, json);
    }

    private SecretKey loadSecretKey(StorageKey storageKey) throws StorageException {
        String alias = storage.getString(storageKey.name());
        return keyStoreWrapper.getSecretKey(alias);
    }

    @Override
    public CryptoConfig getCryptoParams() {
        try {
            return readCryptoConfig();
        } catch (MissingKeyException | JSONException ex) {
            // Both a missing setting and unparseable JSON become an unchecked
            // IllegalStateException, and the original exception is not attached as its cause.
            throw new IllegalStateException("Crypto config not found in storage.");
        }
    }

    @Override
    public KeyPair getKeyPair() throws StorageException {
        String alias = storage.getString(StorageKey.CONFIDENTIALITY_KEY.name());
        return keyStoreWrapper.getKeyPair(alias);
    }

    @Override
    public byte[] encryptWithPassword(CmPinAuthentication pinAuth) throws CryptoException, StorageException {
        byte[] pwdSecret = storage.getBytes(StorageKey.PWD_SECRET.name());
        int pwdSecretLength = storage.getInt(StorageKey.PWD_SECRET_LENGTH.name());
        byte[] salt = getSalt();
        CryptoConfig cryptoConfig = getCryptoParams();
        PrivateKey key = getConfidentialityPrivateKey();
        KeyUnwrapper unwrapper = new KeyUnwrapper(cryptoConfig);
        return unwrapper.decryptSecret(key, pinAuth, salt, pwdSecret, pwdSecretLength);
    }

    @Override
    public AuthenticationMethod getFingerprintModality() throws StorageException {
        // The stored string must exactly match an AuthenticationMethod constant name. Any other
        // value makes valueOf throw IllegalArgumentException.
        return AuthenticationMethod.valueOf(storage.getString(StorageKey.FP_SECRET_MODALITY.name()));
    }

    @Override
    public Certificate getCertificate() throws StorageException {
        // Looks up the certificate under the authentication key alias, the same alias that
        // getKeyManagers uses.
        String alias = getAuthenticationKeyAlias();
        return keyStoreWrapper.getCertificate(alias);
    }

    @Override
    public SecretKey getHmacKey(HmacAlgorithm algorithm) throws StorageException {
        // Each supported algorithm has its own stored alias: HMAC_SHA_256 uses KEY_SECRET and
        // HMAC_SHA_512 uses KEY_SECRET_SHA512. Any other constant raises StorageException with
        // code -7773.
        switch (algorithm) {
            case HMAC_SHA_256:
                return getHmacSha256Key();
            case HMAC_SHA_512:
                return getHmacSha512Key();
            default:
                throw new StorageException(-7773, "Unsupported hmac algorithm requested");
        }
    }

    @Override
    public KeyManager[] getKeyManagers() throws StorageException {
        String alias = getAuthenticationKeyAlias();
        // The raw keystore entry for the authentication key is converted into KeyManager
        // instances.
        KeyStore.Entry entry = keyStoreWrapper.getEntry(alias);
        KeyManagerConverter converter = new KeyManagerConverter();
        return converter.toKeyManagers(entry);
    }

    private SecretKey getHmacSha256Key() throws StorageException {
        return loadSecretKey(StorageKey.KEY_SECRET);
    }

    private SecretKey getHmacSha512Key() throws StorageException {
        return loadSecretKey(StorageKey.KEY_SECRET_SHA512);
    }

    @Override
    public SecretKey deriveHmacKey(CmPinAuthentication pinAuth) throws StorageException {
        return loadSecretKey(StorageKey.COMBINED_SECRET);
    }

    public KeystoreOperations createCryptoSession() {
        // Each call builds a new SecureKeyStore that shares this keystore wrapper and uses the
        // editor returned by storage.getEditor().
        return new SecureKeyStore(this, keyStoreWrapper, storage.getEditor());
    }

    public String getAuthenticationKeyAlias() throws MissingKeyException {
        return storage.getString(StorageKey.AUTHENTICATION_KEY.name());
    }

    public PrivateKey getConfidentialityPrivateKey() throws StorageException {
        // Loads the whole confidentiality key pair and keeps only its private half.
        return getKeyPair().getPrivate();
    }

    @Override
    public SecretKey getFingerprintKey() throws StorageException {
        return loadSecretKey(StorageKey.FP_SECRET);
    }

    @Override
    public String getInstanceId() throws MissingKeyException {
        return storage.getString(StorageKey.INSTANCE_ID.name());
    }

    @Override
    public byte[] getSalt() throws MissingKeyException {
        return storage.getBytes(StorageKey.SALT.name());
    }

    @Override
    public boolean hasFingerprintSecret() {
        try {
            // A missing FP_SECRET setting counts as having no fingerprint secret.
            return hasFingerprintKey();
        } catch (MissingKeyException ex) {
            return false;
        }
    }

    @Override
    public boolean hasFingerprintModality() {
        try {
            // The value is read only to test that it exists. It is not checked against
            // AuthenticationMethod, so getFingerprintModality can still fail afterwards.
            storage.getString(StorageKey.FP_SECRET_MODALITY.name());
            return true;
        } catch (MissingKeyException ex) {
            return false;
        }
    }
}
