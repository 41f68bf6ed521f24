/*
 * Answers read requests from a separately supplied KeyStore and forwards presence checks,
 * generation, deletion and storage to another KeyStoreWrapper. Each public getter first asks the
 * wrapped wrapper whether the alias exists. It then reads the key with a null password and builds
 * its result according to the key's type. Keystore failures are logged and rethrown as
 * StorageException with code -7772. A missing alias or an unexpected key type propagates as
 * MissingKeyException.
 */
package app.secure;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;

import javax.crypto.SecretKey;

import app.log.Log2;
import app.security.MissingKeyException;
import app.security.StorageException;

public class DelegatingKeyStoreWrapper implements KeyStoreWrapper {

    /**
     * The read source: every key, certificate and entry lookup in this class goes to this store.
     */
    private KeyStore keyStore;
    /**
     * Receives every write and every containsKey call. An alias that exists in keyStore but is
     * unknown to this wrapper is therefore reported as missing.
     */
    private KeyStoreWrapper wrapped;

    public DelegatingKeyStoreWrapper(KeyStoreWrapper wrapped, KeyStore keyStore) {
        this.keyStore = keyStore;
        this.wrapped = wrapped;
    }

    /**
     * Presence is decided by the wrapped wrapper, not by keyStore.
     */
    private void requireKey(String alias) throws MissingKeyException {
        if (!containsKey(alias)) {
            throw keyNotFound(alias);
        }
    }

    private Certificate loadCertificate(String alias) throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, MissingKeyException {
        requireKey(alias);
        Key key = keyStore.getKey(alias, null);
        // Only an alias holding a private key yields a certificate. A secret-key alias or a
        // certificate-only alias is reported as missing.
        if (key instanceof PrivateKey) {
            return keyStore.getCertificate(alias);
        } else {
            throw keyNotFound(alias);
        }
    }

    private KeyStore.Entry loadEntry(String alias) throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, MissingKeyException {
        requireKey(alias);
        Key key = keyStore.getKey(alias, null);
        KeyStore.Entry entry = null;
        // getKey returns null when the alias has no key entry in this store. The entry is then
        // wrapped as a trusted certificate around whatever getCertificate returns.
        if (key == null) {
            Certificate certificate = keyStore.getCertificate(alias);
            entry = new KeyStore.TrustedCertificateEntry(certificate);
        } else if (key instanceof PrivateKey) {
            Certificate certificate = keyStore.getCertificate(alias);
            // The rebuilt chain holds only the one certificate that getCertificate returns for the
            // alias.
            entry = new KeyStore.PrivateKeyEntry((PrivateKey) key, new Certificate[]{certificate});
        } else if (key instanceof SecretKey) {
            entry = new KeyStore.SecretKeyEntry((SecretKey) key);
        } else {
            throw keyNotFound(alias);
        }
        return entry;
    }

    private KeyPair loadKeyPair(String alias) throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, MissingKeyException {
        requireKey(alias);
        Key key = keyStore.getKey(alias, null);
        if (key instanceof PrivateKey) {
            // The public half is taken from the alias's certificate, because getKey returns only
            // the private key.
            PublicKey publicKey = keyStore.getCertificate(alias).getPublicKey();
            PrivateKey privateKey = (PrivateKey) key;
            return new KeyPair(publicKey, privateKey);
        } else {
            throw keyNotFound(alias);
        }
    }

    /**
     * Has no requireKey of its own, because getSecretKey checks before calling it.
     */
    private SecretKey loadSecretKey(String alias) throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, MissingKeyException {
        Key key = keyStore.getKey(alias, null);
        // A null key or a non-secret key is reported as MissingKeyException, not as a type error.
        if (key instanceof SecretKey) {
            return (SecretKey) key;
        }
        throw keyNotFound(alias);
    }

    @Override
    public SecretKey getSecretKey(String alias) throws StorageException {
        requireKey(alias);
        try {
            return loadSecretKey(alias);
        } catch (KeyStoreException|NoSuchAlgorithmException|UnrecoverableEntryException e) {
            // Logged with a fixed tag before wrapping, and the original exception is kept as the
            // cause of the StorageException.
            Log2.error("STORAGE: " + "CMKeyStoreWrapperAKS", e);
            throw new StorageException(-7772, "Error occurred while loading entry from key store.", e);
        }
    }

    @Override
    public KeyPair getKeyPair(String alias) throws StorageException {
        try {
            return loadKeyPair(alias);
        } catch (KeyStoreException|NoSuchAlgorithmException|UnrecoverableEntryException e) {
            Log2.error("STORAGE: " + "CMKeyStoreWrapperAKS", e);
            throw new StorageException(-7772, "Error occurred while loading entry from key store.", e);
        }
    }

    @Override
    public KeyStore.Entry getEntry(String alias) throws StorageException {
        try {
            return loadEntry(alias);
        } catch (KeyStoreException|NoSuchAlgorithmException|UnrecoverableKeyException e) {
            Log2.error("STORAGE: " + "CMKeyStoreWrapperAKS", e);
            throw new StorageException(-7772, "Error occurred while loading entry from key store.", e);
        }
    }

    @Override
    public Certificate getCertificate(String alias) throws StorageException {
        try {
            return loadCertificate(alias);
        } catch (KeyStoreException|NoSuchAlgorithmException|UnrecoverableEntryException e) {
            Log2.error("STORAGE: " + "CMKeyStoreWrapperAKS", e);
            throw new StorageException(-7772, "Error occurred while loading entry from key store.", e);
        }
    }

    /**
     * Returns the exception instead of throwing it, so call sites write "throw keyNotFound(alias)"
     * and the compiler sees that the branch ends there.
     */
    private MissingKeyException keyNotFound(String alias) {
        return new MissingKeyException(alias + " not found in key store");
    }

    /**
     * This method and every method below forward unchanged to the wrapped wrapper.
     */
    @Override
    public boolean isHardwareBacked() {
        return wrapped.isHardwareBacked();
    }

    @Override
    public void deleteKey(String alias) throws StorageException {
        wrapped.deleteKey(alias);
    }

    @Override
    public KeyPair generateKey(String alias) throws StorageException {
        return wrapped.generateKey(alias);
    }

    @Override
    public boolean containsKey(String alias) {
        return wrapped.containsKey(alias);
    }

    @Override
    public void storeKeyPair(String alias, KeyPair keyPair, Certificate certificate) throws StorageException {
        wrapped.storeKeyPair(alias, keyPair, certificate);
    }

    @Override
    public void storeSecretKey(String alias, SecretKey secretKey, KeyStore.ProtectionParameter protectionParameter) throws StorageException {
        wrapped.storeSecretKey(alias, secretKey, protectionParameter);
    }
}
