/*
 * Defines how keys and certificates are stored, read, generated and removed by alias. The nested
 * factory picks the backend for an owner.
 */
package keystore;

import app.security.StorageException;

import android.content.Context;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;

import app.crypto.CryptoException;

/**
 * Anything that can hold key material & certificates
 */
public interface KeyStorage {
    Certificate getCertificate(String keyAlias) throws StorageException;
    
    void storePrivateKey(String alias, PrivateKey privateKey, Certificate[] certificates) throws StorageException;

    KeyStore.Entry getEntry(String alias) throws StorageException;

    KeyPair getKeyPair(String keyAlias) throws StorageException;

    KeyPair generateKeyPair(android.content.Context context, String alias) throws CryptoException, StorageException;

    void remove(String keyAlias) throws StorageException;

    //call persist() when done with manipulation of storage (store new certificate, remove key, ...)
    void persist() throws StorageException;

    class KeyStorageFactory {
        /**
         * true gives AndroidKeystoreStorage for the owner id. false gives Pkcs12KeystoreStorage,
         * which receives the same false flag as its userAuthRequired, so its secure store and
         * generated key pairs are created without user authentication.
         */
        public static KeyStorage create(Context context, String ownerId, boolean useAndroidKeystore) throws StorageException {
            if (useAndroidKeystore) {
                return new AndroidKeystoreStorage(ownerId);
            } else {
                return new Pkcs12KeystoreStorage(context, ownerId, useAndroidKeystore);
            }
        }
    }
}
