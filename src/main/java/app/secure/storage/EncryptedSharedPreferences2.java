/*
 * Wraps a SharedPreferences so that each key is replaced by its hash and each value is stored as a
 * string encrypted by an EncryptionAlgorithm. Typed getters decrypt the stored string and parse it
 * back, falling back to the default value when decryption fails. The editor formats typed values
 * as strings, encrypts them and writes them under the hashed key into one underlying editor until
 * apply or commit. Reads synchronize on this instance; editor writes do not. Listeners are
 * registered directly on the underlying preferences, so they are notified with hashed keys.
 */
package app.secure.storage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Looper;

import app.crypto.CryptoException;
import app.log.Log2;
import app.security.StorageException;

import com.zallador.casemobilesdk.core.crypto.algorithms.CMHashHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EncryptedSharedPreferences2 implements SharedPreferences {

    private static final String TAG = EncryptedSharedPreferences2.class.getName();

    private SharedPreferences delegate;
    private EncryptionAlgorithm cipher;

    /**
     * Hashes the storage key.
     *
     * @param key key to be hashed
     * @return Hashed key.
     */
    private static String hashKey(String key) {
        // Getters, contains, puts and remove all pass the caller's key through this, so a value is
        // found only if the key hashes the same way on every call. getAll does not hash and
        // returns the stored keys.
        return CMHashHelper.hashStorageKey(key);
    }

    public EncryptedSharedPreferences2(SharedPreferences delegate, EncryptionAlgorithm cipher) throws StorageException {
        this("", delegate, cipher);
    }

    private EncryptedSharedPreferences2(String prefFileName, SharedPreferences delegate, EncryptionAlgorithm cipher) throws StorageException {
        this.delegate = delegate;
        this.cipher = cipher;
    }

    /**
     * Compares the main looper's thread with the current one. The result only appears in log
     * messages.
     */
    private boolean isOnMainThread() {
        return Looper.getMainLooper().getThread().equals(Thread.currentThread());
    }

    /**
         * {@inheritDoc}
         */
    @Override
    public synchronized Map<String, String> getAll() {
        // Keys come back as stored in the underlying preferences, so they are the hashed forms,
        // not the caller's keys.
        Map<String, ?> encryptedMap = delegate.getAll();
        Map<String, String> decryptedMap = new HashMap<>(encryptedMap.size());
        for (Map.Entry<String, ?> entry : encryptedMap.entrySet()) {
            try {
                Object cipherText = entry.getValue();
                // Null values, and entries whose stored key matches one of the cipher's protected
                // keys, are left out of the result entirely.
                if (cipherText != null && !cipher.isProtectedKey(entry.getKey())) {
                    decryptedMap.put(entry.getKey(), cipher.decrypt(cipherText.toString()));
                }
            } catch (Exception ex) {
                Log2.info(TAG, "error during getAll: " + ex.getMessage() + ", runningOnUIThread: " + isOnMainThread());
                // An entry that fails to decrypt or convert is kept with its stored text as the
                // value instead of being dropped.
                decryptedMap.put(entry.getKey(), entry.getValue().toString());
            }
        }
        return decryptedMap;
    }

    /**
         * {@inheritDoc}
         */
    @Override
    public synchronized boolean getBoolean(String key, boolean defValue) {
        // Every typed value is stored as an encrypted string, so even booleans are looked up with
        // getString. A missing key returns defValue.
        String encryptedData = delegate.getString(hashKey(key), null);
        if (encryptedData == null) {
            return defValue;
        } else {
            try {
                // Boolean.parseBoolean yields true only for the text "true", ignoring case, so any
                // other decrypted text reads as false.
                return Boolean.parseBoolean(cipher.decrypt(encryptedData));
            } catch (NumberFormatException e) {
                throw new ClassCastException(e.getMessage());
            } catch (CryptoException ex) {
                Log2.debug(TAG, "Value not stored. Error ocurred: " + ex.getMessage() + ", runningOnUIThread: " + isOnMainThread());
                Log2.error(TAG, ex);
                return defValue;
            }
        }
    }

    /**
         * {@inheritDoc}
         */
    @Override
    public synchronized float getFloat(String key, float defValue) {
        String encryptedData = delegate.getString(hashKey(key), null);
        if (encryptedData == null) {
            return defValue;
        } else {
            try {
                // Decrypted text that is not a float, for example text stored by putString,
                // becomes a ClassCastException, the exception SharedPreferences getters throw for
                // a value of the wrong type.
                return Float.parseFloat(cipher.decrypt(encryptedData));
            } catch (NumberFormatException e) {
                throw new ClassCastException(e.getMessage());
            } catch (CryptoException ex) {
                Log2.debug(TAG, "Value not stored. Error ocurred: " + ex.getMessage() + ", runningOnUIThread: " + isOnMainThread());
                Log2.error(TAG, ex);
                return defValue;
            }
        }
    }

    /**
         * {@inheritDoc}
         */
    @Override
    public synchronized int getInt(String key, int defValue) {
        String encryptedData = delegate.getString(hashKey(key), null);
        if (encryptedData == null) {
            return defValue;
        } else {
            try {
                // Example: putInt("n", 42) stores the encryption of "42", which parses back to 42.
                // A stored "4.2" or "abc" throws ClassCastException instead of returning defValue.
                return Integer.parseInt(cipher.decrypt(encryptedData));
            } catch (NumberFormatException e) {
                throw new ClassCastException(e.getMessage());
            } catch (CryptoException ex) {
                Log2.debug(TAG, "Value not stored. Error ocurred: " + ex.getMessage() + ", runningOnUIThread: " + isOnMainThread());
                Log2.error(TAG, ex);
                return defValue;
            }
        }
    }

    /**
         * {@inheritDoc}
         */
    @Override
    public synchronized long getLong(String key, long defValue) {
        String encryptedData = delegate.getString(hashKey(key), null);
        if (encryptedData == null) {
            return defValue;
        } else {
            try {
                // Values written by putInt also parse here, since "42" is valid text for both int
                // and long.
                return Long.parseLong(cipher.decrypt(encryptedData));
            } catch (NumberFormatException e) {
                throw new ClassCastException(e.getMessage());
            } catch (CryptoException ex) {
                Log2.debug(TAG, "Value not stored. Error ocurred: " + ex.getMessage() + ", runningOnUIThread: " + isOnMainThread());
                Log2.error(TAG, ex);
                return defValue;
            }
        }
    }

    /**
         * {@inheritDoc}
         */
    @Override
    public synchronized String getString(String key, String defValue) {
        String encryptedData = delegate.getString(hashKey(key), null);
        if (encryptedData != null) {
            try {
                // Any stored value decrypts to its string form, so getString also reads values
                // written by the typed put methods, such as "true" or "42".
                return cipher.decrypt(encryptedData);
            } catch (CryptoException ex) {
                Log2.debug(TAG, "Value not stored. Error ocurred: " + ex.getMessage() + ", runningOnUIThread: " + isOnMainThread());
                Log2.error(TAG, ex);
                return defValue;
            }

        } else {
            return defValue;
        }
    }

    /**
         * {@inheritDoc}
         */
    @Override
    @TargetApi(11)
    public synchronized Set<String> getStringSet(String key, Set<String> defValues) {
        // Each member was encrypted separately by putStringSet and is decrypted separately here.
        Set<String> encryptedSet = delegate.getStringSet(hashKey(key), null);
        if (encryptedSet == null) {
            return defValues;
        }

        Set<String> decrSet = new HashSet<>(encryptedSet.size());
        // If a single member fails to decrypt, the whole partial result is discarded and defValues
        // is returned.
        try {
            for (String encr : encryptedSet) {
                decrSet.add(cipher.decrypt(encr));
            }
            return decrSet;
        } catch (CryptoException ex) {
            Log2.debug(TAG, "Value not stored. Error ocurred: " + ex.getMessage() + ", runningOnUIThread: " + isOnMainThread());
            Log2.error(TAG, ex);
            return defValues;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean contains(String key) {
        // Checks presence under the hashed key without decrypting, so an entry that would fail to
        // decrypt still counts as present.
        return delegate.contains(hashKey(key));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EncryptedEditor edit() {
        // Each call makes a new editor with its own underlying editor, so changes made through two
        // editors are committed separately.
        return new EncryptedEditor();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        delegate.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        delegate.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * An editor for EncryptedSharedPreferences.
     */
    public final class EncryptedEditor implements Editor {

        /**
         * The underlying editor is taken once, when this editor is created, from the outer
         * instance's preferences. All puts and removes collect in it until apply or commit.
         */
        private final Editor delegate;

        @SuppressLint("CommitPrefEdits")
        private EncryptedEditor() {
            this.delegate = EncryptedSharedPreferences2.this.delegate.edit();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        @TargetApi(9)
        public void apply() {
            delegate.apply();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Editor clear() {
            // Removes every key currently stored in the underlying preferences, hashed or not, and
            // commits at once, together with any changes already pending in this editor.
            for (String key : EncryptedSharedPreferences2.this.delegate.getAll().keySet()) {
                delegate.remove(key);
            }
            delegate.commit();
            return this;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean commit() {
            return delegate.commit();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Editor putBoolean(String key, boolean value) {
            try {
                // If encryption fails, the key is left unchanged and only a log entry records it.
                // The editor is still returned for chaining.
                delegate.putString(hashKey(key), cipher.encrypt(Boolean.toString(value)));
            } catch (CryptoException ex) {
                Log2.debug(TAG, "Value not stored. Error ocurred: " + ex.getMessage());
                Log2.error(TAG, ex);
            }
            return this;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Editor putFloat(String key, float value) {
            try {
                // Float.toString gives text such as "1.5", which getFloat parses back to the same
                // value.
                delegate.putString(hashKey(key), cipher.encrypt(Float.toString(value)));
            } catch (CryptoException ex) {
                Log2.debug(TAG, "Value not stored. Error ocurred: " + ex.getMessage());
                Log2.error(TAG, ex);
            }
            return this;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Editor putInt(String key, int value) {
            try {
                delegate.putString(hashKey(key), cipher.encrypt(Integer.toString(value)));
            } catch (CryptoException ex) {
                Log2.debug(TAG, "Value not stored. Error ocurred: " + ex.getMessage());
                Log2.error(TAG, ex);
            }
            return this;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Editor putLong(String key, long value) {
            try {
                delegate.putString(hashKey(key), cipher.encrypt(Long.toString(value)));
            } catch (CryptoException ex) {
                Log2.debug(TAG, "Value not stored. Error ocurred: " + ex.getMessage());
                Log2.error(TAG, ex);
            }
            return this;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Editor putString(String key, String value) {
            try {
                // A null value is passed through unencrypted. The Android editor treats putString
                // with null as removing the key.
                String encr = value != null ? cipher.encrypt(value) : null;
                delegate.putString(hashKey(key), encr);
            } catch (CryptoException ex) {
                Log2.debug(TAG, "Value not stored. Error ocurred: " + ex.getMessage());
                Log2.error(TAG, ex);
            }
            return this;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        @TargetApi(11)
        public Editor putStringSet(String key, Set<String> values) {
            // Members that fail to encrypt are logged and left out, so the stored set can be
            // smaller than values. The set is written even when it ends up empty.
            Set<String> encrSet = new HashSet<>(values.size());
            for (String value : values) {
                try {
                    encrSet.add(cipher.encrypt(value));
                } catch (CryptoException ex) {
                    Log2.debug(TAG, "Value not stored. Error ocurred: " + ex.getMessage());
                    Log2.error(TAG, ex);
                }
            }
            delegate.putStringSet(hashKey(key), encrSet);
            return this;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Editor remove(String key) {
            // Removes under the hashed key, the same place the put methods write to.
            delegate.remove(hashKey(key));
            return this;
        }
    }
}
