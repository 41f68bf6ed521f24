package keystore.wrapper;

import app.security.StorageException;

import javax.crypto.SecretKey;

/**
 * Abstraction of a secret key storage.
 * <p>
 * Note: this interface serves as a facade of underlying android keystore implementation.
 */
public interface SymmetricKeyStorage {

    /**
     * Loads the key stored in this storage instance. The key has been previously stored via
     * {@link WritableKeyStorage#putKey(String, SecretKey)}.
     *
     * @param keyId identifier of the key
     * @return loaded secret key or null if not contained in this storage
     * @throws StorageException in case of error
     */
    SecretKey getKey(String keyId) throws StorageException;

    /**
     * Determines whether the key under given id is stored in this storage.
     *
     * @param keyId identifier of the key
     * @return true if key is present, false otherwise
     * @throws StorageException in case of an error
     */
    boolean containsKey(String keyId) throws StorageException;

    /**
     * Factory methods to facilitate creation of keystore storage.
     */
    class Factory {

        /**
         * Creates instance of key storage that can be modified afterwards.
         *
         * @param namespace key storage namespace to separate group of keys
         * @return newly created key storage with write access
         */
        public static WritableKeyStorage createWritable(String namespace) throws StorageException {
            // The writable view reads through to the same namespace. Uncommitted puts and removals
            // take precedence over what the android keystore holds until commit() is called.
            return new FingerprintStorage(namespace).toEditable();
        }

        /**
         * Creates instance of read only key store.
         *
         * @param namespace key storage namespace to separate group of keys
         * @return newly created read only key storage
         */
        public static SymmetricKeyStorage create(String namespace) throws StorageException {
            // Read-only access. Every call goes straight to the android keystore with no in-memory
            // caching.
            return new FingerprintStorage(namespace);
        }

    }

    /**
     * Nothing reaches the android keystore before commit(). Reads through this interface already
     * reflect the pending puts and removals.
     */
    interface WritableKeyStorage extends SymmetricKeyStorage {

        /**
         * Writes changes made to this key storage into android keystore. The changes are
         * made by operations {@link #putKey(String, SecretKey)} and {@link #removeKey(String)}.
         * Removed keys are deleted first, then the assigned keys are stored and the pending
         * changes are cleared afterwards.
         *
         * @throws StorageException in case any error occurs
         */
        void commit() throws StorageException;

        /**
         * Assigns given key into internal storage. The key is not immediately stored into
         * android keystore backend but rather stored into a cache. Use method
         * {@link #commit()} to transfer the key into android keystore.
         * <p>
         * Note: This operation overwrites a key under same id if it is present and cancels
         * a pending removal of that id.
         *
         * @param keyId unique identifier of the key to store
         * @param key   the key to store
         */
        void putKey(String keyId, SecretKey key);

        /**
         * Removes key from internal storage index. In other words, removes a key assigned before.
         * The key is immediately excluded from the storage key list but is not removed from android
         * keystore backend. Use method {@link #commit()} to transfer the changes and remove
         * the key from android keystore.
         * <p>
         * Performing this method discards any key previously assigned by {@link #putKey(String, SecretKey)}.
         *
         * @param keyId unique identifier of the key to removed
         */
        void removeKey(String keyId);


        /**
         * Discards all pending changes.
         */
        void clear();

    }

}
