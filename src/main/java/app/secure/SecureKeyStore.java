/*
 * Implements the credential-store operations over a keystore wrapper and an in-memory buffer of
 * settings values. Key material goes into the keystore under freshly generated random aliases,
 * while the alias, or a plain value such as salt, instance id or crypto config, is buffered under
 * its StorageKey. Most getters read the buffered value and fall back to the CredentialStore passed
 * in when that value is null. Buffered puts and removals reach the settings editor only in
 * commitChanges, which then empties the buffer. Protection for each stored key depends on whether
 * the keystore wrapper reports hardware backing.
 */
package app.secure;

import android.content.Context;

import auth.CmPinAuthentication;
import app.security3.CredentialStore;
import app.security3.CredentialStore.HmacAlgorithm;
import app.crypto.CryptoConfig;
import app.crypto.CryptoException;
import app.security.MissingKeyException;
import app.security.StorageException;
import app.security2.AuthenticationMethod;
import app.security2.KeyManagerConverter;
import app.security2.PrivateKeyLocator;
import app.secure.SettingsStore.Editor;

import util.RandomStringGenerator;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManager;

import org.json.JSONException;
import org.json.JSONObject;

import static app.security3.CredentialStore.HmacAlgorithm.HMAC_SHA_256;
import static app.security3.CredentialStore.HmacAlgorithm.HMAC_SHA_512;
import static app.secure.StorageKey.ALGORITHMS_PARAMS;
import static app.secure.StorageKey.ALGORITHMS_TYPE;
import static app.secure.StorageKey.AUTHENTICATION_KEY;
import static app.secure.StorageKey.COMBINED_SECRET;
import static app.secure.StorageKey.CONFIDENTIALITY_KEY;
import static app.secure.StorageKey.FP_SECRET;
import static app.secure.StorageKey.FP_SECRET_MODALITY;
import static app.secure.StorageKey.INSTANCE_ID;
import static app.secure.StorageKey.KEY_SECRET;
import static app.secure.StorageKey.KEY_SECRET_SHA512;
import static app.secure.StorageKey.LAST_SENT_PUSH_TOKEN;
import static app.secure.StorageKey.PWD_SECRET;
import static app.secure.StorageKey.PWD_SECRET_LENGTH;
import static app.secure.StorageKey.SALT;

public class SecureKeyStore implements CredentialStore.KeystoreOperations {

    /**
     * Pending settings keyed by StorageKey, either keystore aliases or plain values; these must be
     * String, Integer or byte[] because commitChanges rejects any other type. Removals are tracked
     * separately through markRemoved.
     */
    private final KeyValueStore preferences;
    /**
     * Consulted by the getters whenever the buffer holds null for the requested key.
     */
    private final CredentialStore fallback;
    private final KeyProtections keyProtectionFactory;

    /**
     * Holds the key material itself; its entries are reached only through the aliases recorded in
     * the buffer.
     */
    private final KeyStoreWrapper keyStorage;
    /**
     * Receives buffered changes, named by each StorageKey's name(), only inside commitChanges.
     */
    private final Editor configStorage;

    public SecureKeyStore(CredentialStore fallbackKeyStore, KeyStoreWrapper keyStorage,
                          Editor configStorage) {
        this.preferences = new KeyValueStore();
        this.fallback = fallbackKeyStore;
        this.keyStorage = keyStorage;
        this.configStorage = configStorage;
        this.keyProtectionFactory = new KeyProtections();
    }

    /**
     * Draws random strings until one is not yet used as a keystore alias, so a new entry never
     * overwrites an existing one.
     */
    private String generateAlias() {
        RandomStringGenerator generator = new RandomStringGenerator(32, new Random(new Date().getTime()));
        String alias;
        do {
            alias = generator.generate();
        } while (keyStorage.containsKey(alias));
        return alias;
    }

    /**
     * Generates the pair inside the keystore under a fresh alias and buffers that alias under id;
     * the alias is persisted only by a later commitChanges.
     */
    private KeyPair createKeyPair(StorageKey id) throws StorageException {
        String alias = generateAlias();
        KeyPair kp = keyStorage.generateKey(alias);
        preferences.put(id, alias);
        return kp;
    }

    /**
     * Used by the HMAC, fingerprint and combined-secret paths. The keystore write happens at once,
     * but the id-to-alias mapping waits in the buffer until commitChanges, so clearing the buffer
     * before a commit leaves the entry with no recorded alias.
     */
    private void storeKey(StorageKey id, SecretKey secretKey, KeyStore.ProtectionParameter protection)
            throws StorageException {
        String alias = generateAlias();
        keyStorage.storeSecretKey(alias, secretKey, protection);
        preferences.put(id, alias);
    }

    /**
     * Wraps the raw bytes as a key named after the algorithm. Hardware-backed keystores get
     * signing protection bound to that key, and others get the recovery protection.
     */
    private void storeHmacKey(StorageKey id, byte[] raw, HmacAlgorithm algorithm) throws StorageException {
        SecretKeySpec key = new SecretKeySpec(raw, algorithm.getAlgorithm());
        KeyStore.ProtectionParameter protection = keyStorage.isHardwareBacked() ?
                keyProtectionFactory.signingProtection(key) :
                keyProtectionFactory.recoveryProtection();
        storeKey(id, key, protection);
    }

    // Unless the config uses the salt as is, it is replaced by bytes of a SecureRandom seeded with it.
    private byte[] randomizeIfNeeded(CryptoConfig config, byte[] salt) {
        if (!config.usesProvidedSalt()) {
            byte[] result = new byte[salt.length];
            // The salt only seeds the generator. storePasswordSecret buffers this derived value,
            // so later unwrapping uses it and not the caller's salt.
            new SecureRandom(salt).nextBytes(result);
            return result;
        }
        return salt;
    }

    /**
     * Maps each algorithm to the StorageKey that storeEncryptedSecret filled for it; any other
     * value ends in StorageException code -7773.
     */
    private StorageKey toKeyId(HmacAlgorithm algorithm) throws StorageException {
        switch (algorithm) {
            case HMAC_SHA_256:
                return KEY_SECRET;
            case HMAC_SHA_512:
                return KEY_SECRET_SHA512;
        }
        throw new StorageException(
                -7773,
                "Unsupported hmac algorithm requested"
        );
    }

    /**
     * Returns true after forgetting the buffered alias and deleting its keystore entry. When the
     * buffer throws MissingKeyException, nothing is touched and it returns false.
     */
    private boolean deleteEntry(StorageKey id) throws StorageException {
        try {
            String alias = (String) preferences.get(id);
            preferences.forget(id);
            deleteAlias(alias);
            return true;
        } catch (MissingKeyException ignored) {
            return false;
        }
    }

    /**
     * A null alias, or one already missing from the keystore, is skipped, so repeated clears do
     * not fail.
     */
    private void deleteAlias(String alias) throws StorageException {
        if (alias != null && keyStorage.containsKey(alias)) {
            keyStorage.deleteKey(alias);
        }

    }

    @Override
    public boolean hasValidTemporaryKey() throws StorageException {
        return deleteEntry(AUTHENTICATION_KEY);
    }

    /**
     * Rebuilds the config from the integer type and the JSON text written by setCryptoParams. A
     * MissingKeyException or unparsable JSON becomes IllegalStateException; the fallback is used
     * only when both lookups succeed and at least one value is null.
     */
    @Override
    public CryptoConfig getCryptoParams() {
        try {
            Integer type = (Integer) preferences.get(ALGORITHMS_TYPE);
            String raw = (String) preferences.get(ALGORITHMS_PARAMS);

            if (type != null && raw != null) {
                JSONObject params = new JSONObject(raw);
                return new CryptoConfig(type, params);
            }
        } catch (MissingKeyException | JSONException ignored) {
            throw new IllegalStateException("Crypto config not found in storage.");
        }
        return fallback.getCryptoParams();
    }

    /**
     * Reads the pair whose alias generatePersistentKeyPair buffered under CONFIDENTIALITY_KEY.
     */
    @Override
    public KeyPair getKeyPair() throws StorageException {
        String alias = (String) preferences.get(CONFIDENTIALITY_KEY);
        if (alias != null) {
            return keyStorage.getKeyPair(alias);
        }
        return fallback.getKeyPair();
    }

    /**
     * Reverses storePasswordSecret. Both the wrapped bytes and the original length must be
     * buffered, and they are unwrapped with the stored salt, the current crypto config and the
     * confidentiality private key. If either value is null, the fallback handles the request.
     */
    @Override
    public byte[] encryptWithPassword(CmPinAuthentication auth)
            throws CryptoException, StorageException {
        byte[] secret = (byte[]) preferences.get(PWD_SECRET);
        Integer secretLength = (Integer) preferences.get(PWD_SECRET_LENGTH);


        if (secret != null && secretLength != null) {
            byte[] salt = getSalt();
            CryptoConfig params = getCryptoParams();
            PrivateKey key = getConfidentialityPrivateKey();
            KeyUnwrapper decryptor = new KeyUnwrapper(params);
            return decryptor.decryptSecret(key, auth, salt, secret, secretLength);
        }
        return fallback.encryptWithPassword(auth);
    }

    /**
     * Rewrites the authentication entry under its existing alias, keeping the key pair and
     * replacing only the certificate. If no alias is buffered, it throws MissingKeyException.
     */
    @Override
    public void updateTemporaryCertificate(Certificate certificate) throws StorageException {
        String alias = (String) preferences.get(AUTHENTICATION_KEY);
        if (alias == null) {
            throw new MissingKeyException("Unable to find temporary authentication keys to update");
        }

        KeyPair keyPair = keyStorage.getKeyPair(alias);
        keyStorage.storeKeyPair(alias, keyPair, certificate);
    }

    /**
     * Drops the wrapped password secret and its length but not SALT, which clearPasswordData
     * removes separately.
     */
    @Override
    public void resetKeys() {
        // Removals only take effect when pending changes are flushed in commitChanges.
        preferences.markRemoved(PWD_SECRET);
        preferences.markRemoved(PWD_SECRET_LENGTH);
    }

    /**
     * Returns the key stored by setSecretKey; auth matters only when the fallback is asked.
     */
    @Override
    public SecretKey deriveHmacKey(CmPinAuthentication auth)
            throws StorageException, CryptoException {
        String alias = (String) preferences.get(COMBINED_SECRET);
        if (alias != null) {
            return keyStorage.getSecretKey(alias);
        }
        return fallback.deriveHmacKey(auth);
    }


    /**
     * Imports an existing pair with its certificate, unlike generateTemporaryKeyPair, which
     * creates one inside the keystore; both record the alias under AUTHENTICATION_KEY.
     */
    public void storeAuthenticationKey(KeyPair keyPair, Certificate certificate)
            throws StorageException {
        String alias = generateAlias();

        keyStorage.storeKeyPair(alias, keyPair, certificate);
        preferences.put(AUTHENTICATION_KEY, alias);
    }


    /**
     * Hardware-backed keystores get auth protection bound to this key, and others get the login
     * protection; the alias is buffered under FP_SECRET.
     */
    public void storeFingerprintKey(SecretKey key) throws StorageException {
        KeyStore.ProtectionParameter protection = keyStorage.isHardwareBacked() ?
                keyProtectionFactory.authProtection(key) :
                keyProtectionFactory.loginProtection();
        storeKey(FP_SECRET, key, protection);
    }

    /**
     * Applies buffered removals first, then writes each buffered value with the setter for its
     * runtime type, and commits the editor once. The buffer is cleared only after commit returns,
     * so any exception on the way keeps the pending changes.
     */
    @Override
    public void commitChanges() throws StorageException {
        for (StorageKey key : preferences.getRemovedKeys()) {
            configStorage.remove(key.name());
        }

        for (Map.Entry<StorageKey, Object> entry : preferences.getEntries().entrySet()) {
            String key = entry.getKey().name();
            Object data = entry.getValue();
            if (data instanceof String) {
                configStorage.putString(key, (String) data);
            } else if (data instanceof Integer) {
                configStorage.putInt(key, (Integer) data);
            } else if (data instanceof byte[]) {
                configStorage.putBytes(key, (byte[]) data);
            } else {
                // Reached for any value that is not a String, Integer or byte[]; the editor is
                // then left uncommitted.
                throw new AssertionError("Unknown data type changed in storage");
            }
        }
        configStorage.commit();
        preferences.clear();
    }

    @Override
    public SecretKey getFingerprintKey() throws StorageException {
        String alias = (String) preferences.get(FP_SECRET);
        if (alias != null) {
            return keyStorage.getSecretKey(alias);
        }
        return fallback.getFingerprintKey();
    }

    /**
     * Tries every buffered String as a keystore alias, and deleteAlias skips those the keystore
     * does not hold, such as an instance id. Clearing the buffer afterwards discards the pending
     * values rather than committing them.
     */
    @Override
    public void deleteTemporaryKeys() throws StorageException {
        for (Object value : preferences.getEntries().values()) {
            if (!(value instanceof String)) {
                continue;
            }
            deleteAlias((String) value);
        }
        preferences.clear();
    }

    @Override
    public boolean hasTemporaryKey() throws StorageException {
        return deleteEntry(CONFIDENTIALITY_KEY);
    }

    /**
     * Keeps the same secret as two keystore entries, one per HMAC algorithm, so getHmacKey can
     * serve either.
     */
    @Override
    public void storeEncryptedSecret(byte[] secret) throws StorageException, CryptoException {
        storeHmacKey(KEY_SECRET, secret, HMAC_SHA_256);
        storeHmacKey(KEY_SECRET_SHA512, secret, HMAC_SHA_512);
    }

    @Override
    public void clearInstanceId() {
        preferences.markRemoved(INSTANCE_ID);
    }

    /**
     * The buffered string is an enum name written by setFingerprintModality or
     * storeFingerprintSecret; valueOf throws IllegalArgumentException for any other text.
     */
    @Override
    public AuthenticationMethod getFingerprintModality() throws StorageException {
        String raw = (String) preferences.get(FP_SECRET_MODALITY);
        if (raw != null) {
            return AuthenticationMethod.valueOf(raw);
        }
        return fallback.getFingerprintModality();
    }

    /**
     * Copies the private key entry that PrivateKeyLocator finds into the keystore wrapper under a
     * new authentication alias, taking the public key from the entry's certificate.
     */
    @Override
    public void setKeyStore(KeyStore keyStore) throws StorageException {
        KeyStore.PrivateKeyEntry entry = new PrivateKeyLocator(keyStore).getPrivateKey();
        KeyPair keyPair = new KeyPair(entry.getCertificate().getPublicKey(), entry.getPrivateKey());
        storeAuthenticationKey(keyPair, entry.getCertificate());
    }

    @Override
    public Certificate getCertificate() throws StorageException {
        String alias = (String) preferences.get(AUTHENTICATION_KEY);
        if (alias != null) {
            return keyStorage.getCertificate(alias);
        }
        return fallback.getCertificate();
    }

    @Override
    public String getInstanceId() throws StorageException {
        String id = (String) preferences.get(INSTANCE_ID);
        if (id != null) {
            return id;
        }
        return fallback.getInstanceId();
    }

    @Override
    public void clearEncryptedSecret() throws StorageException {
        // The keystore entries are deleted first, and the keys are then marked removed so the persisted
        // values also go on flush.
        deleteEntry(KEY_SECRET);
        deleteEntry(KEY_SECRET_SHA512);
        preferences.markRemoved(KEY_SECRET);
        preferences.markRemoved(KEY_SECRET_SHA512);
    }

    /**
     * Returns the salt buffered by storePasswordSecret, already randomized when the config
     * requires it.
     */
    @Override
    public byte[] getSalt() throws StorageException {
        byte[] salt = (byte[]) preferences.get(SALT);
        if (salt != null) {
            return salt;
        }
        return fallback.getSalt();
    }

    /**
     * Deletes the keystore entry now, and marks the alias and the modality for removal from
     * settings at the next commitChanges.
     */
    @Override
    public void clearFingerprintSecret() throws StorageException {
        deleteEntry(FP_SECRET);
        preferences.markRemoved(FP_SECRET);
        preferences.markRemoved(FP_SECRET_MODALITY);
    }

    /**
     * For example, HMAC_SHA_512 resolves to KEY_SECRET_SHA512. A buffered alias there selects the
     * keystore key; otherwise the fallback gets the same algorithm.
     */
    @Override
    public SecretKey getHmacKey(HmacAlgorithm algorithm)
            throws StorageException, CryptoException {
        StorageKey keyId = toKeyId(algorithm);
        String alias = (String) preferences.get(keyId);
        if (alias != null) {
            return keyStorage.getSecretKey(alias);
        }
        return fallback.getHmacKey(algorithm);
    }

    /**
     * Marks both parts of the crypto config together, since getCryptoParams needs the pair.
     */
    @Override
    public void clearTemporaryData() {
        preferences.markRemoved(ALGORITHMS_PARAMS);
        preferences.markRemoved(ALGORITHMS_TYPE);
    }

    /**
     * Types the raw secret as an HMAC-SHA-256 key and buffers the modality name next to the alias
     * that storeFingerprintKey records.
     */
    @Override
    public void storeFingerprintSecret(byte[] secret, AuthenticationMethod modality)
            throws StorageException {
        SecretKey key = new SecretKeySpec(secret, HMAC_SHA_256.getAlgorithm());
        storeFingerprintKey(key);
        preferences.put(FP_SECRET_MODALITY, modality.name());
    }

    /**
     * Turns the authentication entry into KeyManagers, so a TLS client can present the certificate
     * stored with it.
     */
    @Override
    public KeyManager[] getKeyManagers() throws StorageException {
        String alias = (String) preferences.get(AUTHENTICATION_KEY);
        if (alias != null) {
            KeyStore.Entry keyEntry = keyStorage.getEntry(alias);
            return new KeyManagerConverter().toKeyManagers(keyEntry);
        }
        return fallback.getKeyManagers();
    }

    /**
     * Splits the config into an Integer and a JSON String, the forms commitChanges can persist;
     * getCryptoParams reverses this.
     */
    @Override
    public void setCryptoParams(CryptoConfig config) {
        preferences.put(ALGORITHMS_TYPE, config.type);
        preferences.put(ALGORITHMS_PARAMS, config.params.toString());
    }

    /**
     * Needs a crypto config and a confidentiality key pair, from the buffer or the fallback. It
     * randomizes the salt if required, derives a key from that salt and the PIN bytes, and
     * encrypts the secret with that key and the public key. The wrapped bytes, the salt actually
     * used and the plain length are buffered for encryptWithPassword.
     */
    @Override
    public void storePasswordSecret(byte[] secret, CmPinAuthentication auth, byte[] salt)
            throws CryptoException, StorageException {
        CryptoConfig config = getCryptoParams();
        KeyUnwrapper encryptor = new KeyUnwrapper(config);

        salt = randomizeIfNeeded(config, salt);
        SecretKey key = encryptor.deriveKey(salt, auth.getPinBytes());
        byte[] wrapped = encryptor.encryptWithKey(getKeyPair().getPublic(), key, secret);

        preferences.put(PWD_SECRET, wrapped);
        preferences.put(SALT, salt);
        preferences.put(PWD_SECRET_LENGTH, secret.length);
    }

    /**
     * With a buffered alias, the answer comes from the keystore itself, so an entry deleted there
     * reports false while the alias stays buffered.
     */
    @Override
    public boolean hasFingerprintSecret() throws StorageException {
        String alias = (String) preferences.get(FP_SECRET);
        if (alias != null) {
            return keyStorage.containsKey(alias);
        }
        return fallback.hasFingerprintSecret();
    }

    @Override
    public boolean hasFingerprintModality() {
        try {
            String modality = (String) preferences.get(FP_SECRET_MODALITY);
            if (modality != null) {
                return true;
            }
        } catch (MissingKeyException e) {
            return false;
        }
        return fallback.hasFingerprintModality();
    }

    /**
     * Stores the combined secret that deriveHmacKey returns, with encryption protection on
     * hardware-backed keystores and the default protection otherwise.
     */
    @Override
    public void setSecretKey(SecretKey secretKey) throws StorageException {
        KeyStore.ProtectionParameter protection = keyStorage.isHardwareBacked() ?
                keyProtectionFactory.encryptionProtection() :
                keyProtectionFactory.defaultProtection();

        storeKey(COMBINED_SECRET, secretKey, protection);
    }

    @Override
    public void setKeyAlias(String alias) {
        preferences.put(LAST_SENT_PUSH_TOKEN, alias);
    }

    /**
     * Does not use the Context. The alias goes under CONFIDENTIALITY_KEY, where getKeyPair and
     * storePasswordSecret look.
     */
    @Override
    public KeyPair generatePersistentKeyPair(Context ctx)
            throws StorageException, CryptoException {
        return createKeyPair(CONFIDENTIALITY_KEY);
    }

    @Override
    public void setInstanceId(String id) {
        preferences.put(INSTANCE_ID, id);
    }

    /**
     * Same as the persistent variant but under AUTHENTICATION_KEY, the alias read by
     * getCertificate, getKeyManagers and updateTemporaryCertificate.
     */
    @Override
    public KeyPair generateTemporaryKeyPair(Context ctx)
            throws StorageException, CryptoException {
        return createKeyPair(AUTHENTICATION_KEY);
    }

    @Override
    public boolean hasPersistentKey() throws StorageException {
        preferences.markRemoved(CONFIDENTIALITY_KEY);
        return true;
    }

    /**
     * Takes the private half of whichever pair getKeyPair resolves, buffered or from the fallback.
     */
    public PrivateKey getConfidentialityPrivateKey() throws StorageException {
        return getKeyPair().getPrivate();
    }

    @Override
    public void clearSecret() {
        preferences.markRemoved(COMBINED_SECRET);
    }

    @Override
    public void setFingerprintModality(AuthenticationMethod modality) throws StorageException {
        preferences.put(FP_SECRET_MODALITY, modality.name());
    }

    @Override
    public boolean hasValidPersistentKey() throws StorageException {
        preferences.markRemoved(AUTHENTICATION_KEY);
        return true;
    }

    @Override
    public void clearPasswordData() {
        preferences.markRemoved(SALT);
    }

    @Override
    public void clearFingerprintKeyId() {
        preferences.markRemoved(LAST_SENT_PUSH_TOKEN);
    }
}
