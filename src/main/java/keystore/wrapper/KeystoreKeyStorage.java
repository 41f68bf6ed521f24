/*
 * Reads secret keys directly from a KeyStore, turning each key id into an alias built from a fixed
 * prefix, the namespace and the id, so each namespace keeps its own entries. Checked keystore
 * exceptions are rethrown as StorageException with code -7775. toEditable passes this instance as
 * both fallback and alias mapper to the writable wrapper that a subclass creates.
 */
package keystore.wrapper;

import app.security.StorageException;
import app.security2.KeystoreUtils;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;

import javax.crypto.SecretKey;

/**
 * Provides access to android keystore backend.
 * <p>
 * Note: this implementation does not cache any keys in memory. Instead, each access operation
 * into underlying backend is performed everytime the access occurs.
 */
class KeystoreKeyStorage implements SymmetricKeyStorage, KeyNameMapper {

    private final String namespace;
    private final KeyStore keyStore;

    KeystoreKeyStorage(String namespace, KeyStore keyStore) {
        this.namespace = namespace;
        this.keyStore = keyStore;
    }

    /**
     * An alias that holds a key pair or a certificate counts as absent, so containsKey reports
     * only secret keys.
     */
    private boolean hasSecretKey(String keyId) throws KeyStoreException {
        String keyAlias = getAlias(keyId);
        return keyStore.containsAlias(keyAlias) &&
                KeystoreUtils.containsEntryOfType(keyStore, keyAlias, KeyStore.SecretKeyEntry.class);
    }

    private KeyStore.Entry getEntry(String keyId) throws NoSuchAlgorithmException, UnrecoverableEntryException, KeyStoreException {
        return keyStore.getEntry(getAlias(keyId), null);
    }

    /**
     * A missing entry gives null rather than an error. An entry of another type throws
     * StorageException -7772, which getKey lets through unchanged because it catches only keystore
     * exceptions.
     */
    private SecretKey loadSecretKey(String keyId) throws StorageException,
            UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException {
        KeyStore.Entry keyEntry = getEntry(keyId);
        if (keyEntry == null) {
            return null;
        }
        if (!(keyEntry instanceof KeyStore.SecretKeyEntry)) {
            throw new StorageException(-7772,
                    "Requested entry is not instance of SecretKeyEntry");
        }
        return ((KeyStore.SecretKeyEntry) keyEntry).getSecretKey();
    }

    @Override
    public SecretKey getKey(String keyId) throws StorageException {
        try {
            return loadSecretKey(keyId);
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableEntryException cause) {
            throw new StorageException(
                    -7775,
                    "Error occurred while loading of fingerprint key",
                    cause
            );
        }
    }

    @Override
    public boolean containsKey(String keyId) throws StorageException {
        try {
            return hasSecretKey(keyId);
        } catch (KeyStoreException cause) {
            throw new StorageException(
                    -7775,
                    "Error occurred while checking presence of fingerprint key", cause);
        }
    }

    @Override
    public String getAlias(String keyId) {
        // For example, namespace "Fingerprint_x" and id "k" give an alias ending in
        // "_Fingerprint_x_k".
        return "CMSDKCore.SymmetricKeyStorage_" + namespace + "_" + keyId;
    }

    SymmetricKeyStorage.WritableKeyStorage createEditableStorage(KeystoreKeyStorage fallback,
                                             KeystoreKeyStorage aliasMapper, KeyStore keyStore) {
        throw null;
    }

    /**
     * The writer shares this keystore and alias scheme, so keys it commits are the ones this
     * read-only view later finds.
     */
    SymmetricKeyStorage.WritableKeyStorage toEditable() {
        return createEditableStorage(this, this, keyStore);
    }

}
