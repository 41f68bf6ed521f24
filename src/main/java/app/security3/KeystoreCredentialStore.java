/*
 * Adds write operations to the read-only credential store, using the same preferences object, key
 * storages and fingerprint key storage that the base class reads. Secrets are encrypted with the
 * public key from getKeyPair before they are written to prefs, so the base class can decrypt them
 * with the matching private key. getKeyPair and loadCertificate look for Temporary entries first
 * and fall back to the base lookups. commitChanges commits prefs, promotes temporary keys in both
 * key storages, then commits the fingerprint storage.
 */
package app.security3;

import app.security.ClientKeysStorage;
import app.security.MissingKeyException;
import app.security.StorageException;
import app.security2.AuthenticationMethod;
import app.security2.StorageType;
import app.secure.KeyUnwrapper;
import keystore.wrapper.SymmetricKeyStorage;
import storage.PendingUserDataStorage;

import android.content.Context;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import auth.CmPinAuthentication;
import app.crypto.CryptoConfig;
import app.crypto.CryptoException;
import app.crypto.CryptoRegistry;
import app.crypto2.AlgorithmUtils;

/**
 * Implementation of CredentialStore with write access to the stored credentials.
 *
 */
public class KeystoreCredentialStore extends BaseCredentialStore implements CredentialStore.KeystoreOperations {

    /**
     * These are the same objects passed to the base constructor, kept here too because the base
     * fields are private.
     */
    private final PendingUserDataStorage prefs;
    private final ClientKeysStorage persistentKeys2;
    private final ClientKeysStorage temporaryKeys2;
    private final SymmetricKeyStorage.WritableKeyStorage listener;

    public KeystoreCredentialStore(PendingUserDataStorage prefs, ClientKeysStorage persistentKeys, ClientKeysStorage temporaryKeys, SymmetricKeyStorage.WritableKeyStorage listener) {
        super(prefs, persistentKeys, temporaryKeys, listener);
        this.prefs = prefs;
        this.persistentKeys2 = persistentKeys;
        this.temporaryKeys2 = temporaryKeys;
        this.listener = listener;
    }

    private KeyPair getExistingKeyPair(ClientKeysStorage storage) throws StorageException {
        try {
            KeyPair existingPair = storage.getKeyPair(StorageType.Temporary);
            if (existingPair != null) {
                return existingPair;
            }
        } catch (StorageException e) {
            // Only code -7778 is treated as "no key"; any other storage error propagates.
            if (e.getCode() != -7778) {
                throw e;
            }
            // otherwise continue
        }
        return null;
    }

    private byte[] randomizeSalt(final CryptoConfig config, final byte[] saltBytes) {
        // When the config does not use the provided salt, a new array of the same length is filled
        // from a SecureRandom seeded with the given bytes, so a 16-byte salt yields 16 new bytes.
        // Otherwise the input array itself is returned.
        if (!config.usesProvidedSalt()) {
            byte[] bytes = new byte[saltBytes.length];
            new SecureRandom(saltBytes).nextBytes(bytes);
            return bytes;
        } else {
            return saltBytes;
        }
    }

    @Override
    public KeyPair getKeyPair() throws StorageException {
        KeyPair existingPair = getExistingKeyPair(persistentKeys2);
        // A Temporary pair in the persistent storage takes priority. Otherwise the base lookup
        // runs and throws if no Persistent pair exists.
        return existingPair != null ? existingPair : super.getKeyPair();
    }

    @Override
    public void updateTemporaryCertificate(Certificate cert) throws StorageException {
        KeyPair existingPair = temporaryKeys2.getKeyPair(StorageType.Temporary);
        if (existingPair != null) {
            // The existing temporary pair is stored again together with the new certificate.
            temporaryKeys2.storeCredentials(existingPair, cert);
        } else {
            throw new MissingKeyException("Unable to find temporary authentication keys to update");
        }
    }

    @Override
    public void resetKeys() {
        // Clears the encrypted password secret and its length, the fields encryptWithPassword
        // checks before it decrypts.
        prefs.setEncSecret2(null);
        prefs.setSecret2Length(0);
    }

    @Override
    Certificate loadCertificate() throws StorageException {
        try {
            // A null from the temporary lookup is returned as is. Only a StorageException with
            // code -7778 falls back to the base lookup.
            return temporaryKeys2.getCertificate(StorageType.Temporary);
        } catch (StorageException e) {
            if (e.getCode() == -7778) {
                return super.loadCertificate();
            }
            throw e;
        }
    }

    public void setFingerprintSecret(SecretKey key) throws StorageException {
        if (listener != null) {
            listener.putKey("FP_SECRET", key);
        }
    }

    @Override
    public void commitChanges() throws StorageException {
        // If any step throws, the steps after it do not run.
        prefs.commit();
        persistentKeys2.promoteTemporaryKeys();
        temporaryKeys2.promoteTemporaryKeys();
        if (listener != null) {
            listener.commit();
        }
    }

    @Override
    public void setInstanceId(String instanceId) {
        prefs.setInstanceId(instanceId);
    }

    @Override
    public void storeEncryptedSecret(final byte[] secret) throws StorageException, CryptoException {
        // RSA encryption with the public key matches the base loadSecretKey, which decrypts with
        // the private key. The plain length is stored because the base class treats a zero length
        // as absent.
        final byte[] encSecret = new KeyUnwrapper(getCryptoParams()).encryptRsa(getKeyPair().getPublic(), secret);
        prefs.setEncSecret(encSecret);
        prefs.setSecretLength(secret.length);
    }

    @Override
    public void clearInstanceId() {
        prefs.setInstanceId(null);
    }

    @Override
    public void clearEncryptedSecret() {
        prefs.setEncSecret(null);
        prefs.setSecretLength(0);
    }

    @Override
    public void clearFingerprintSecret() {
        if (listener != null) {
            listener.removeKey("FP_SECRET");
        }
        // Sets to null the modality that hasFingerprintModality checks.
        prefs.setModality(null);
    }

    @Override
    public void clearTemporaryData() {
        prefs.setAlgType(0);
        prefs.setAlgParams(null);
    }

    @Override
    public void storeFingerprintSecret(final byte[] secret, final AuthenticationMethod authenticationMethod) throws StorageException {
        if (listener != null) {
            // The HMAC algorithm name comes from whatever crypto params are stored at this moment.
            // Without a fingerprint key storage, nothing is stored, not even the modality.
            final String algorithm = AlgorithmUtils.getHmacAlgorithm(getCryptoParams().algorithmName(true));
            setFingerprintSecret(new SecretKeySpec(secret, algorithm));
            prefs.setModality(authenticationMethod.name());
        }
    }

    @Override
    public void setCryptoParams(CryptoConfig config) {
        // clearTemporaryData resets these same two values to 0 and null.
        prefs.setAlgType(config.type);
        prefs.setAlgParams(config.params.toString());
    }

    @Override
    public void storePasswordSecret(final byte[] secret, final CmPinAuthentication pin, byte[] saltBytes) throws CryptoException, StorageException {
        CryptoConfig config = getCryptoParams();
        KeyUnwrapper unwrapper = new KeyUnwrapper(config);
        // The salt, regenerated or not, is the one saved below, so encryptWithPassword later reads
        // the same salt used for key derivation.
        saltBytes = randomizeSalt(config, saltBytes);
        final SecretKey key = unwrapper.deriveKey(saltBytes, pin.getPinBytes());
        // The PIN-derived key and the public key both go into the hybrid wrap; the stored length
        // lets the base class reject a missing secret.
        final byte[] encSecret = CryptoRegistry.hybridEncryptor(config).wrap(getKeyPair().getPublic(), key, secret);
        prefs.setEncSecret2(encSecret);
        prefs.setSecret2Length(secret.length);
        prefs.setSalt(saltBytes);
    }

    @Override
    public void deleteTemporaryKeys() throws StorageException {
        prefs.clear();
        // The two results are discarded. These calls run removeKey on the Temporary entries of the
        // persistent and the temporary key storages.
        hasTemporaryKey();
        hasValidTemporaryKey();
        if (listener != null) {
            listener.clear();
        }
    }

    private boolean hasKey(ClientKeysStorage persistentKeys2, StorageType type) throws StorageException {
        // removeKey serves as check that key exists
        return persistentKeys2.removeKey(type);
    }

    @Override
    public boolean hasValidTemporaryKey() throws StorageException {
        return hasKey(temporaryKeys2, StorageType.Temporary);
    }

    @Override
    public KeyPair generateTemporaryKeyPair(Context context) throws StorageException, CryptoException {
        return temporaryKeys2.generateKeyPair(context);
    }

    @Override
    public boolean hasPersistentKey() throws StorageException {
        return hasKey(persistentKeys2, StorageType.Persistent);
    }

    @Override
    public void setKeyAlias(String keyAlias) {
        // The alias is stored in the last-push-token field, which clearFingerprintKeyId sets back
        // to null.
        prefs.setLastPushToken(keyAlias);
    }

    @Override
    public boolean hasTemporaryKey() throws StorageException {
        // Checks the Temporary type in the persistent key storage, while hasValidTemporaryKey
        // checks it in the temporary storage.
        return hasKey(persistentKeys2, StorageType.Temporary);
    }

    @Override
    public void setSecretKey(SecretKey secretKey) throws StorageException {
    }

    @Override
    public void clearSecret() {
    }

    @Override
    public void setKeyStore(KeyStore keyStore) {
        temporaryKeys2.importDefaultCredentials(keyStore);
    }

    @Override
    public void setFingerprintModality(AuthenticationMethod authenticationMethod) throws StorageException {
        prefs.setModality(authenticationMethod.name());
    }

    @Override
    public KeyPair generatePersistentKeyPair(Context context) throws StorageException, CryptoException {
        return persistentKeys2.generateKeyPair(context);
    }

    @Override
    public boolean hasValidPersistentKey() throws StorageException {
        // Checks the Persistent type in the temporary key storage.
        return hasKey(temporaryKeys2, StorageType.Persistent);
    }

    @Override
    public void clearPasswordData() {
        // Only the salt is cleared; resetKeys clears the encrypted password secret.
        prefs.setSalt(null);
    }

    @Override
    public void clearFingerprintKeyId() {
        prefs.setLastPushToken(null);
    }
}
