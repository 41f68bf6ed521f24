/*
 * Reads device credentials from a user-data store, two client key storages and an optional
 * symmetric key storage, and reports missing items by throwing the MissingKeyException built by
 * notFoundError. The RSA key pair from the persistent key storage decrypts two stored secrets. One
 * is plain RSA-encrypted and becomes the HMAC key; the other is password-protected and also needs
 * the PIN and salt. deriveHmacKey combines both. Fingerprint data is read from the symmetric
 * storage under "FP_SECRET", and its modality name is kept in the user data.
 */
package app.security3;

import app.security.ClientKeysStorage;
import app.security.MissingKeyException;
import app.security.StorageException;
import app.security2.AuthenticationMethod;
import app.security2.StorageType;
import app.secure.KeyUnwrapper;
import keystore.wrapper.SymmetricKeyStorage;
import storage.ReadableUserData;

import java.security.Key;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.Certificate;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManager;

import auth.CmPinAuthentication;
import app.crypto.CryptoConfig;
import app.crypto.CryptoException;
import app.crypto.CryptoRegistry;

/**
 * Implementation of CredentialStore reading credentials from storage.
 */
public class BaseCredentialStore implements CredentialStore {

    private final ReadableUserData storage;
    private final ClientKeysStorage persistentKeys;
    private final ClientKeysStorage temporaryKeys;
    /**
     * May be null; the fingerprint methods then report no secret or throw a not-found error.
     */
    private final SymmetricKeyStorage fingerprintStore;

    public BaseCredentialStore(ReadableUserData storage, ClientKeysStorage persistentKeys, ClientKeysStorage temporaryKeys, SymmetricKeyStorage fingerprintStore) {
        this.storage = storage;
        this.persistentKeys = persistentKeys;
        this.temporaryKeys = temporaryKeys;
        this.fingerprintStore = fingerprintStore;
    }

    private SecretKey loadSecretKey() throws CryptoException, StorageException {
        final byte[] encSecret = storage.getEncSecret();
        final int secretLength = storage.getSecretLength();
        // A recorded length of zero counts as missing even when encrypted bytes exist.
        if (encSecret == null || secretLength == 0) {
            throw notFoundError("Key secret data");
        }
        // getPrivateKey throws if the key pair is missing, so no decryption is attempted without
        // it.
        final byte[] secret = new KeyUnwrapper(getCryptoParams()).decryptRsa(getPrivateKey(), encSecret);
        return new SecretKeySpec(secret, "RAW");
    }

    @Override
    public KeyPair getKeyPair() throws StorageException {
        KeyPair key = persistentKeys.getKeyPair(StorageType.Persistent);
        if (key == null) {
            throw notFoundError("Confidentiality keys");
        }
        return key;
    }

    @Override
    public byte[] encryptWithPassword(CmPinAuthentication pin) throws CryptoException, StorageException {
        final byte[] saltBytes = storage.getSalt();
        final byte[] encSecret = storage.getEncSecret2();
        final int secretLength = storage.getSecret2Length();
        // The salt, the encrypted password secret and its length are written together by
        // storePasswordSecret. Any null here, or a zero length, throws.
        if (saltBytes == null || encSecret == null || secretLength == 0) {
            throw notFoundError("Pwd secret data");
        }
        return new KeyUnwrapper(getCryptoParams()).decryptSecret(getPrivateKey(), pin, saltBytes, encSecret, secretLength);
    }

    @Override
    public SecretKey deriveHmacKey(CmPinAuthentication pin) throws StorageException, CryptoException {
        // The stored key is loaded before the password secret, so missing key data is reported
        // ahead of missing password data. The decrypted password secret and the key's encoded
        // bytes then feed deriveAesKey.
        final Key keyData = getHmacKey(HmacAlgorithm.HMAC_SHA_256);
        final byte[] secret = encryptWithPassword(pin);
        return new KeyUnwrapper(getCryptoParams()).deriveAesKey(secret, keyData.getEncoded(), true);
    }

    @Override
    public SecretKey getFingerprintKey() throws StorageException {
        if (fingerprintStore != null) {
            SecretKey key = fingerprintStore.getKey("FP_SECRET");
            if (key != null) {
                return key;
            }
        }
        throw notFoundError("Key for fingerprint authentication");
    }

    @Override
    public AuthenticationMethod getFingerprintModality() throws StorageException {
        String modality = storage.getModality();
        if (modality == null) {
            throw notFoundError("FP secret modality");
        }
        // valueOf throws IllegalArgumentException if the stored name matches no
        // AuthenticationMethod constant.
        return AuthenticationMethod.valueOf(modality);
    }

    @Override
    public Certificate getCertificate() throws StorageException {
        // loadCertificate is overridden in the subclass; a null result from either version becomes
        // a not-found error here.
        Certificate certificate = loadCertificate();
        if (certificate == null) {
            throw notFoundError("Authentication certificate");
        }
        return certificate;
    }

    @Override
    public String getInstanceId() throws StorageException {
        String instanceId = storage.getInstanceId();
        if (instanceId == null) {
            throw notFoundError("Instance id");
        }
        return instanceId;
    }

    @Override
    public byte[] getSalt() throws StorageException {
        byte[] bytes = storage.getSalt();
        if (bytes == null) {
            throw notFoundError("Salt");
        }
        return bytes;
    }

    /**
     * The exception is returned rather than thrown, so each caller writes throw and the compiler
     * sees that branch end.
     */
    private StorageException notFoundError(String name) {
        return new MissingKeyException(name + " not found in storage");
    }

    @Override
    public CryptoConfig getCryptoParams() {
        return CryptoRegistry.fromStorage(storage);
    }

    /**
     * Reads the Persistent certificate from the temporary key storage; the subclass override falls
     * back to this.
     */
    Certificate loadCertificate() throws StorageException {
        return temporaryKeys.getCertificate(StorageType.Persistent);
    }

    public PrivateKey getPrivateKey() throws StorageException {
        return getKeyPair().getPrivate();
    }

    @Override
    public SecretKey getHmacKey(HmacAlgorithm algorithm) throws CryptoException, StorageException {
        // The algorithm argument is not used, and each call decrypts the stored secret again.
        return loadSecretKey();
    }

    @Override
    public KeyManager[] getKeyManagers() throws StorageException {
        return temporaryKeys.getKeyManagers();
    }

    @Override
    public boolean hasFingerprintSecret() throws StorageException {
        return fingerprintStore != null && fingerprintStore.containsKey("FP_SECRET");
    }

    @Override
    public boolean hasFingerprintModality() {
        return storage.getModality() != null;
    }
}
