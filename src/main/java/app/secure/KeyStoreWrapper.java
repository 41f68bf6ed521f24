/*
 * Defines key storage operations addressed by alias, plus a factory for three layerable
 * implementations. The first is a base wrapper over one KeyStore and a KeyPairSource. The second
 * reads from a separate KeyStore and forwards writes. The third runs a hook after each change.
 */
package app.secure;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.crypto.SecretKey;

import app.security.StorageException;

public interface KeyStoreWrapper {

    public KeyPair generateKey(String alias) throws StorageException;

    public void deleteKey(String alias) throws StorageException;

    public SecretKey getSecretKey(String alias) throws StorageException;

    public boolean containsKey(String alias);

    public KeyPair getKeyPair(String alias) throws StorageException;

    public boolean isHardwareBacked ();

    public void storeKeyPair(String alias, KeyPair keyPair, Certificate certificate) throws StorageException;

    public void storeSecretKey(String alias, SecretKey secretKey, KeyStore.ProtectionParameter protectionParameter) throws StorageException;

    public KeyStore.Entry getEntry(String alias) throws StorageException;

    public Certificate getCertificate(String alias) throws StorageException;

    public static class KeyStoreWrapperFactory {

        /**
         * Throws IllegalArgumentException if the keystore has not been loaded.
         */
        public static KeyStoreWrapper createSingleKeyStoreWrapper(KeyStore keyStore, KeyPairSource entryGenerator) {
            return new SingleKeyStoreWrapper(keyStore, entryGenerator);
        }

        public static KeyStoreWrapper createDelegatingKeyStoreWrapper(KeyStoreWrapper wrapped, KeyStore keyStore) {
            return new DelegatingKeyStoreWrapper(wrapped, keyStore);
        }

        /**
         * The hook runs after deleteKey, generateKey, storeKeyPair and storeSecretKey complete
         * normally, and never after reads.
         */
        public static KeyStoreWrapper createPostOpKeyStoreWrapper(KeyStoreWrapper wrapped, Action postOperationHook) {
            return new PostOpKeyStoreWrapper(wrapped, postOperationHook);
        }
    }
}
