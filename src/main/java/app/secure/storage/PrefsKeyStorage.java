/*
 * Keeps a key in shared preferences as the Base64 text of its wrapped bytes, followed by ":" and
 * the algorithm name. In this class, wrap and unwrap use the raw encoded key bytes. Subclasses
 * override them together with isSupported.
 */
package app.secure.storage;

import android.content.SharedPreferences;
import android.util.Base64;

import app.security.StorageException;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

class PrefsKeyStorage implements KeyStorage {

    private final SharedPreferences prefs;

    public PrefsKeyStorage(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public void store(String alias, SecretKey key, KeyStore.ProtectionParameter protectionParameter)
            throws StorageException {
        final byte[] wrappedKey = wrapKey(key);
        // Example: an AES key gives "<Base64 bytes>:AES". NO_WRAP keeps the text on one line, and
        // Base64 never contains ':', so load can split at the first colon.
        final String value = Base64.encodeToString(wrappedKey, Base64.NO_WRAP) + ":" + key.getAlgorithm();

        // commit is synchronous and reports failure, which becomes StorageException -7774.
        if (!prefs.edit().putString(alias, value).commit()) {
            throw new StorageException(-7774, "Key was not committed to shared prefs");
        }
    }

    @Override
    public Key load(final String alias) throws StorageException {
        final String value = prefs.getString(alias, null);

        if (value == null) {
            return null;
        }

        // The split limit of 2 keeps any later colon inside the algorithm part. Text without a
        // colon returns null.
        final String[] bits = value.split(":", 2);
        if (bits.length != 2) {
            return null;
        }

        // An unsupported storage reports the key as absent, so loadOrCreate creates a new one.
        if (!isSupported()) {
            return null;
        }

        final byte[] encKey = Base64.decode(bits[0], Base64.NO_WRAP);

        return unwrapKey(encKey, bits[1]);
    }

    SecretKey unwrapKey(byte[] encKey, String algorithm) throws StorageException {
        return new SecretKeySpec(encKey, 0, encKey.length, algorithm);
    }

    byte[] wrapKey(SecretKey key) throws StorageException {
        return key.getEncoded();
    }

    boolean isSupported() {
        return true;
    }

}
