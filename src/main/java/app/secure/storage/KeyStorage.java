/*
 * Abstracts where the storage key lives: store saves a secret key under an alias, and load returns
 * it, or null when it is absent. The factory returns Android keystore storage when the flag is set
 * and preference storage otherwise.
 */
package app.secure.storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.security.StorageException;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.SecretKey;

public interface KeyStorage {

    void store(String alias, SecretKey key, KeyStore.ProtectionParameter protectionParameter)
            throws StorageException;

    Key load(final String alias) throws StorageException;

    class KeyStorageFactory {
        public static KeyStorage create(Context context, SharedPreferences prefs,
                final boolean wrappingKeyUseAndroidKeyStore) throws StorageException {
            if (wrappingKeyUseAndroidKeyStore) {
                return new AndroidKeyStorage();
            } else if (wrappingKeyUseAndroidKeyStore) {
                return new Api18KeyStorage(context, prefs);
            }
            return new PrefsKeyStorage(prefs);
        }
    }
}
