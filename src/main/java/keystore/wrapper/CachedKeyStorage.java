/*
 * Buffers secret-key changes in memory on top of a read-only SymmetricKeyStorage. putKey and
 * removeKey only update a cache and a removal set, reads consult those first and then the
 * fallback, and commit writes them into the KeyStore. Aliases come from the KeyNameMapper, and
 * subclasses supply the protection parameter for each stored entry. commit deletes removed ids,
 * then stores cached keys, then clears both collections.
 */
package keystore.wrapper;

import app.security.StorageException;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.SecretKey;

class CachedKeyStorage implements SymmetricKeyStorage.WritableKeyStorage {

    private final SymmetricKeyStorage fallback;

    private final KeyStore keyStore;
    private final KeyNameMapper aliasMapper;

    /**
     * Pending keys by id. putKey and removeKey each take the id out of the other collection, so no
     * id is ever both cached and marked removed.
     */
    private final Map<String, SecretKey> cache;
    private final Set<String> removedKeys;

    CachedKeyStorage(SymmetricKeyStorage fallback, KeyNameMapper aliasMapper, KeyStore keyStore) {
        this.fallback = fallback;
        this.aliasMapper = aliasMapper;
        this.keyStore = keyStore;
        this.cache = new HashMap<>();
        this.removedKeys = new HashSet<>();
    }

    private void deleteRemovedKeys() throws StorageException {
        for (String keyId : removedKeys) {
            deleteKeyOrThrow(keyId);
        }
    }

    private void storeKey(String keyId, SecretKey key) throws KeyStoreException {
        String alias = aliasMapper.getAlias(keyId);
        KeyStore.SecretKeyEntry keyEntry = new KeyStore.SecretKeyEntry(key);
        keyStore.setEntry(alias, keyEntry, createProtectionParameter(key));
    }

    private void storeKeyOrThrow(String keyId, SecretKey key) throws StorageException {
        try {
            storeKey(keyId, key);
        } catch (KeyStoreException cause) {
            throw new StorageException(
                    -7775,
                    "Error occurred while storing key",
                    cause
            );
        }
    }

    /**
     * Stops at the first failing entry. Keys already written stay in the keystore, and because
     * clear is not reached, all pending changes remain for a retry.
     */
    private void storeCachedKeys() throws StorageException {
        for (Map.Entry<String, SecretKey> entry : cache.entrySet()) {
            storeKeyOrThrow(entry.getKey(), entry.getValue());
        }
    }

    private void deleteKey(String keyId) throws KeyStoreException {
        String alias = aliasMapper.getAlias(keyId);
        keyStore.deleteEntry(alias);
    }

    private void deleteKeyOrThrow(String keyId) throws StorageException {
        try {
            deleteKey(keyId);
        } catch (KeyStoreException cause) {
            throw new StorageException(
                    -7775,
                    "Error occurred while removing key", cause);
        }
    }

    /**
     * If any step throws, clear is skipped and the pending changes are kept.
     */
    @Override
    public void commit() throws StorageException {
        deleteRemovedKeys();
        storeCachedKeys();
        clear();
    }

    @Override
    public void removeKey(String keyId) {
        cache.remove(keyId);
        removedKeys.add(keyId);
    }

    @Override
    public void clear() {
        cache.clear();
        removedKeys.clear();
    }

    /**
     * A cached key wins, and a pending removal yields null without asking the fallback. For
     * example, after removeKey("a"), getKey("a") returns null even though the keystore still holds
     * that key until commit.
     */
    @Override
    public SecretKey getKey(String keyId) throws StorageException {
        if (isCached(keyId)) {
            return getCached(keyId);
        }
        if (isRemoved(keyId)) {
            return null;
        }
        return fallback.getKey(keyId);
    }

    @Override
    public void putKey(String keyId, SecretKey key) {
        cache.put(keyId, key);
        removedKeys.remove(keyId);
    }

    private boolean isCached(String alias) {
        return cache.containsKey(alias);
    }

    private boolean isRemoved(String alias) {
        return removedKeys.contains(alias);
    }

    private SecretKey getCached(String alias) {
        return cache.get(alias);
    }

    KeyStore.ProtectionParameter createProtectionParameter(SecretKey key) {
        throw null;
    }

    @Override
    public boolean containsKey(String keyId) throws StorageException {
        // Mirrors getKey: a pending removal reports false before the cache or the fallback is
        // checked.
        return !isRemoved(keyId) && (isCached(keyId) || fallback.containsKey(keyId));
    }

}
