/*
 * Implements KeyStorage on top of a java.security KeyStore. Each operation first calls
 * ensureKeyStore, which loads the keystore through the subclass's loadKeyStore once and keeps it.
 * Subclasses choose the backend, how caller aliases map to stored aliases through aliasFor, the
 * password for entries, and what persist does. storePrivateKey and remove call persist after each
 * change. Reads rebuild KeyStore.Entry objects from getKey and getCertificate.
 */
package keystore;

import app.security.StorageException;

import android.content.Context;

import java.io.IOException;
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
import java.security.cert.CertificateException;

import javax.crypto.SecretKey;

import app.log.Log2;
import app.crypto.CryptoException;
import app.crypto.KeyStoreUtils;

/**
 * Credentials storage backed by a {@link KeyStore}
 */
abstract class AbstractKeystoreStorage implements KeyStorage {
    /**
     * Null until ensureKeyStore succeeds, so getKeyStore returns null before the first operation.
     */
    private KeyStore keyStore;
    private final String alias;
    private boolean userAuthRequired;

    AbstractKeystoreStorage(String alias, boolean userAuthRequired) {
        this.alias = alias;
        this.userAuthRequired = userAuthRequired;
    }

    /**
     * Only the algorithm names are compared. When they match, the result is true whatever the
     * algorithm, and for any algorithm other than RSA a debug message is logged.
     */
    private boolean keysMatch(PrivateKey key1, PublicKey key2) {
        String alg1 = key1.getAlgorithm();
        String alg2 = key2.getAlgorithm();
        if (!alg1.equals(alg2)) return false;
        switch (alg1) {
            case "RSA":
                break;
            default:
                Log2.debug("STG:AbstractKeystoreStorage", "Unable to check if cert is matching private key.");
        }
        return true;
    }

    /**
     * Keys are read with a null password. A private key gets a chain holding only the certificate
     * stored under the alias. An alias with no key becomes a trusted certificate entry, and any
     * other key type gives null.
     */
    private KeyStore.Entry getKeyEntry(String keyAlias) throws KeyStoreException, UnrecoverableKeyException, NoSuchAlgorithmException {
        Key key = keyStore.getKey(keyAlias, null);
        if (key == null) {
            Certificate certificate = keyStore.getCertificate(keyAlias);
            return new KeyStore.TrustedCertificateEntry(certificate);
        } else if (key instanceof PrivateKey) {
            Certificate certificate = keyStore.getCertificate(keyAlias);
            return new KeyStore.PrivateKeyEntry((PrivateKey)key, new Certificate[]{certificate});
        } else if (key instanceof SecretKey) {
            return new KeyStore.SecretKeyEntry((SecretKey)key);
        }
        return null;
    }
    
    @Override
    public void storePrivateKey(String alias, PrivateKey privateKey, Certificate[] certificates) throws StorageException {
        try {
            // An empty chain is rejected before the keystore is loaded. The key is then checked
            // against the public key of the first (leaf) certificate in the array.
            if (certificates.length == 0) {
                throw new IllegalArgumentException("Passed empty certificate array");
            }
            ensureKeyStore();
            if (keysMatch(privateKey, certificates[0].getPublicKey())) {
                String keyAlias = aliasFor(alias);
                // Reading the password without the write flag works for SharedPrefsKeystoreStorage
                // because its loadKeyStore already created the password when the keystore was
                // first loaded.
                keyStore.setKeyEntry(keyAlias, privateKey, getPassword(false), certificates);
                persist();
            } else {
                throw new StorageException(-7775, "Unable to store non-matching certificate & private key");
            }
        } catch (KeyStoreException e) {
            Log2.error("STG:AbstractKeystoreStorage", e);
            throw new StorageException(-7772, "Error occured while adding credentials to keystore.", e);
        }
    }

    @Override
    public KeyStore.Entry getEntry(String alias) throws StorageException {
        try {
            ensureKeyStore();
            String keyAlias = aliasFor(alias);
            if (!keyStore.containsAlias(keyAlias)) {
                return null;
            } else {
                return getKeyEntry(keyAlias);
            }
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableEntryException e) {
            Log2.error("STG:AbstractKeystoreStorage", e);
            throw new StorageException(-7772, "Error occured while getting entry from keystore.", e);
        }
    }

    @Override
    public Certificate getCertificate(String alias) throws StorageException {
        // The cast requires the alias to hold a private key entry; an absent alias gives null.
        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry)getEntry(alias);
        return entry == null ? null : entry.getCertificate();
    }

    @Override
    public KeyPair generateKeyPair(Context context, String alias) throws CryptoException, StorageException {
        // Generation uses the mapped alias and the userAuthRequired flag from construction;
        // nothing is stored or persisted here.
        return KeyStoreUtils.generateKeyPair(context, aliasFor(alias), userAuthRequired);
    }

    @Override
    public KeyPair getKeyPair(String alias) throws StorageException {
        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry)getEntry(alias);
        // The public key is taken from the stored certificate, not stored separately.
        return entry == null ? null : new KeyPair(entry.getCertificate().getPublicKey(), entry.getPrivateKey());
    }

    
    /**
     * A failed load leaves the field null, so the next call tries again.
     */
    final void ensureKeyStore() throws StorageException {
        try {
            if (keyStore == null) {
                keyStore = loadKeyStore();
            }
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            Log2.error("STG:AbstractKeystoreStorage", e);
            throw new StorageException(-7772, "Error occured while initializing keystore.", e);
        }
    }

    @Override
    public void remove(String alias) throws StorageException {
        try {
            ensureKeyStore();
            String keyAlias = aliasFor(alias);
            // An absent alias is a no-op, and persist runs only after an entry was actually
            // deleted.
            if (keyStore != null && keyStore.containsAlias(keyAlias)) {
                keyStore.deleteEntry(keyAlias);
                persist();
            }
        } catch (KeyStoreException e) {
            Log2.error("STG:AbstractKeystoreStorage", e);
            throw new StorageException(-7772, "Error occured while removing key from keystore.", e);
        }
    }

    /**
     * Every entry operation passes the caller's alias through this, so different owners' entries
     * never share a stored alias.
     */
    abstract String aliasFor(String alias);

    protected abstract KeyStore loadKeyStore() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException;

    final KeyStore getKeyStore() {
        return keyStore;
    }

    /**
     * writeOperation lets an implementation create a password that does not exist yet; reads may
     * receive null.
     */
    protected abstract char[] getPassword(boolean writeOperation);
    
    final String getAlias() {
        return alias;
    }
}
