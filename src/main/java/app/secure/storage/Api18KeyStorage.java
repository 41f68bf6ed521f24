/*
 * Stores keys in shared preferences like its parent, but wraps each key with a KeyWrapper bound to
 * one fixed wrapping-key alias before it is written, and unwraps it on load. Wrapping and
 * unwrapping failures surface as StorageException -7775.
 */
package app.secure.storage;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;

import app.crypto2.KeyWrapper;
import app.security.StorageException;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;

@TargetApi(18)
class Api18KeyStorage extends PrefsKeyStorage {

    private KeyWrapper wrapper;

    public Api18KeyStorage(Context context, SharedPreferences prefs) throws StorageException {
        super(prefs);
        this.wrapper = new KeyWrapper(context, "KeyStorageApi18_wrapping_key_alias");
    }

    @Override
    protected SecretKey unwrapKey(byte[] wrapped, String algorithm) throws StorageException {
        try {
            return this.wrapper.unwrap(wrapped, algorithm);
        } catch (GeneralSecurityException e) {
            throw new StorageException(-7775, "Error occurred while unwrapping storage key", e);
        }
    }

    @Override
    byte[] wrapKey(SecretKey key) throws StorageException {
        try {
            return this.wrapper.wrap(key);
        } catch (GeneralSecurityException e) {
            throw new StorageException(-7775, "Error occurred while wrapping storage key", e);
        }
    }

    /**
     * Also requires the wrapping key to exist. When it is missing, load returns null, and
     * loadOrCreate then generates and stores a fresh storage key.
     */
    @Override
    boolean isSupported() {
        return super.isSupported() && this.wrapper.keyExists("KeyStorageApi18_wrapping_key_alias");
    }
}
