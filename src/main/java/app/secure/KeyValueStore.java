/*
 * Tracks pending settings changes in memory, keeping written values and keys marked as removed in
 * two collections that never share a key. get distinguishes three states: a removed key throws
 * MissingKeyException, a set key returns its value, and an untouched key returns null. Callers see
 * both collections only through read-only views.
 */
package app.secure;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.security.MissingKeyException;

class KeyValueStore {

    private final Map<StorageKey, Object> entries = new HashMap<>();
    private final Set<StorageKey> removedKeys = new HashSet<>();

    /**
     * Putting a value clears any earlier removal mark for the same key.
     */
    public <T> void put(StorageKey storageKey, T value) {
        entries.put(storageKey, value);
        removedKeys.remove(storageKey);
    }

    public <T> T get(StorageKey storageKey) throws MissingKeyException {
        if (isRemoved(storageKey)) {
            throw new MissingKeyException("key not found");
        } else if (containsEntry(storageKey)) {
            return getValue(storageKey);
        }
        return null;
    }

    public void clear() {
        entries.clear();
        removedKeys.clear();
    }

    public void markRemoved(StorageKey storageKey) {
        entries.remove(storageKey);
        removedKeys.add(storageKey);
    }

    /**
     * Unlike markRemoved, this returns the key to the untouched state, so get yields null instead
     * of throwing.
     */
    public void forget(StorageKey storageKey) {
        entries.remove(storageKey);
        removedKeys.remove(storageKey);
    }

    private boolean containsEntry(StorageKey storageKey) {
        return entries.containsKey(storageKey);
    }

    private boolean isRemoved(StorageKey storageKey) {
        return removedKeys.contains(storageKey);
    }

    private <T> T getValue(StorageKey storageKey) {
        // Unchecked cast: if the caller asks for the wrong type, the ClassCastException appears
        // only where the result is used as that type.
        return (T) entries.get(storageKey);
    }

    public Set<StorageKey> getRemovedKeys() {
        return Collections.unmodifiableSet(removedKeys);
    }

    public Map<StorageKey, Object> getEntries() {
        return Collections.unmodifiableMap(entries);
    }
}
