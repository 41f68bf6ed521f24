/*
 * Decorates a KeyStoreWrapper so that a hook runs after every operation that changes the store:
 * deleteKey, generateKey and the two store methods. Reads and presence checks pass straight
 * through. The hook runs only when the wrapped call returns normally, so a failed write skips it.
 * A StorageException from the hook reaches the caller even though the write has already happened.
 */
package app.secure;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.crypto.SecretKey;

import app.security.StorageException;

class PostOpKeyStoreWrapper implements KeyStoreWrapper {

    private final KeyStoreWrapper wrapped;
    /**
     * Called with no arguments, so it cannot tell which operation or alias triggered it.
     */
    private final Action postOperationHook;

    PostOpKeyStoreWrapper(KeyStoreWrapper wrapped, Action postOperationHook) {
        this.wrapped = wrapped;
        this.postOperationHook = postOperationHook;
    }

    @Override
    public void deleteKey(String alias) throws StorageException {
        wrapped.deleteKey(alias);
        afterOperation();
    }

    @Override
    public KeyPair generateKey(String alias) throws StorageException {
        // The pair is held until the hook finishes, so it is not returned if the hook throws.
        KeyPair keyPair = wrapped.generateKey(alias);
        afterOperation();
        return keyPair;
    }

    @Override
    public SecretKey getSecretKey(String alias) throws StorageException {
        return wrapped.getSecretKey(alias);
    }

    @Override
    public boolean containsKey(String alias) {
        return wrapped.containsKey(alias);
    }

    @Override
    public KeyPair getKeyPair(String alias) throws StorageException {
        return wrapped.getKeyPair(alias);
    }

    @Override
    public void storeKeyPair(String alias, KeyPair keyPair, Certificate certificate) throws StorageException {
        wrapped.storeKeyPair(alias, keyPair, certificate);
        afterOperation();
    }

    @Override
    public void storeSecretKey(String alias, SecretKey secretKey, KeyStore.ProtectionParameter protectionParameter) throws StorageException {
        wrapped.storeSecretKey(alias, secretKey, protectionParameter);
        afterOperation();
    }

    @Override
    public KeyStore.Entry getEntry(String alias) throws StorageException {
        return wrapped.getEntry(alias);
    }

    @Override
    public Certificate getCertificate(String alias) throws StorageException {
        return wrapped.getCertificate(alias);
    }

    private void afterOperation() throws StorageException {
        // Any StorageException from execute is passed on unchanged.
        postOperationHook.execute();
    }

    @Override
    public boolean isHardwareBacked() {
        return wrapped.isHardwareBacked();
    }
}
