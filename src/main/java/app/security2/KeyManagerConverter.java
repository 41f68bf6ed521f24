/*
 * Turns a single key store entry into JSSE key managers by placing it in a fresh in-memory PKCS12
 * key store under a fixed alias, then initialising a key manager factory of the platform default
 * algorithm with that store. toKeyManagers is the public entry point, and any checked failure
 * along the way is rethrown as a StorageException.
 */
package app.security2;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

import app.security.StorageException;

/**
 * This class converts {@link java.security.KeyStore.Entry} to {@link javax.net.ssl.KeyManager}
 * array.
 */
public class KeyManagerConverter {

    /**
     * The same password protects the entry in buildKeyStore and unlocks it in createKeyManagers;
     * if the two differed, factory init could not recover the key.
     */
    private static final String KEYSTORE_PASSWORD = "<KEYSTORE_PASSWORD>";

    private KeyManager[] convertToManagers(KeyStore.Entry entry) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, UnrecoverableKeyException {
        KeyStore keyStore = buildKeyStore(entry);
        return createKeyManagers(keyStore);
    }

    private KeyManager[] createKeyManagers(KeyStore keyStore) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        return keyManagerFactory.getKeyManagers();
    }

    private KeyStore buildKeyStore(KeyStore.Entry entry) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        final KeyStore.PasswordProtection protectionParameter = new KeyStore.PasswordProtection(KEYSTORE_PASSWORD.toCharArray());
        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Loading with a null stream creates an empty store, and setEntry throws KeyStoreException
        // on a store that was never loaded.
        keyStore.load(null, null);
        keyStore.setEntry("tmp_key", entry, protectionParameter);
        return keyStore;
    }

    /**
     * Converts {@link java.security.KeyStore.Entry} to {@link javax.net.ssl.KeyManager} array.
     */
    public KeyManager[] toKeyManagers(KeyStore.Entry entry) throws StorageException {
        try {
            return convertToManagers(entry);
        } catch (NoSuchAlgorithmException | KeyStoreException | IOException | CertificateException | UnrecoverableKeyException e) {
            // A missing algorithm gets its own error code, and every other caught failure shares
            // the second code.
            int errorCode = e instanceof NoSuchAlgorithmException
                    ? -7773
                    : -7772;
            throw new StorageException(errorCode, "Error while converting key entry to key managers.", e);
        }
    }
}
