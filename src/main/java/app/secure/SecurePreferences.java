/*
 * Stores ints, strings and bytes in SharedPreferences under names formed from keyFormat with the
 * prefix and key, keeping bytes as text through the ByteCodec. Reads throw MissingKeyException
 * when nothing is stored. Writes go through an Editor that batches changes until commit.
 */
package app.secure;

import android.content.SharedPreferences;

import app.security.MissingKeyException;

public class SecurePreferences implements SettingsStore {

    private final String prefix;
    private final SharedPreferences preferences;
    private final ByteCodec encoder;
    private final String keyFormat;

    public SecurePreferences(String prefix, SharedPreferences preferences, ByteCodec encoder, String keyFormat) {
        this.prefix = prefix;
        this.preferences = preferences;
        this.encoder = encoder;
        this.keyFormat = keyFormat;
    }

    /**
     * Because 0 is the fallback value, a stored 0 reads back as missing and throws.
     */
    @Override
    public int getInt(String key) throws MissingKeyException {
        String preferenceKey = formatKey(key);
        // 0 doubles as the "not stored" marker
        int preference = this.preferences.getInt(preferenceKey, 0);
        if (preference != 0) {
            return preference;
        }
        throw notFound(key);
    }

    /**
     * A missing key throws from getString before any decoding happens.
     */
    @Override
    public byte[] getBytes(String key) throws MissingKeyException {
        String preference = getString(key);
        return this.encoder.decode(preference);
    }

    @Override
    public String getString(String key) throws MissingKeyException {
        String preferenceKey = formatKey(key);
        String preference = this.preferences.getString(preferenceKey, null);
        if (preference != null) {
            return preference;
        }
        throw notFound(key);
    }

    /**
     * keyFormat receives the prefix first, then the key. For example, the format %s_%s with prefix
     * acct and key SALT gives acct_SALT.
     */
    private String formatKey(String key) {
        return String.format(this.keyFormat, this.prefix, key);
    }

    private MissingKeyException notFound(String key) {
        return new MissingKeyException(key + " not found in storage");
    }


    @Override
    public SettingsStore.Editor getEditor() {
        // Each call wraps a fresh SharedPreferences editor, and its changes are only saved by its
        // own commit.
        return new Editor(this.preferences.edit());
    }

    public class Editor implements SettingsStore.Editor {
        final SharedPreferences.Editor sharedPreferencesEditor;

        Editor(SharedPreferences.Editor editor) {
            this.sharedPreferencesEditor = editor;
        }

        @Override
        public SecurePreferences.Editor remove(String key) {
            String formattedKey = SecurePreferences.this.formatKey(key);
            this.sharedPreferencesEditor.remove(formattedKey);
            return this;
        }

        @Override
        public SecurePreferences.Editor putBytes(String key, byte[] value) {
            // Bytes are stored under the same formatted key a string would use, so getString on
            // that key returns the encoded text.
            putString(key, SecurePreferences.this.encoder.encode(value));
            return this;
        }

        @Override
        public SettingsStore.Editor putInt(String key, int value) {
            String formattedkey = formatKey(key);
            sharedPreferencesEditor.putInt(formattedkey, value);
            return this;
        }

        @Override
        public SettingsStore.Editor putString(String key, String value) {
            String formattedKey = formatKey(key);
            sharedPreferencesEditor.putString(formattedKey, value);
            return this;
        }

        @Override
        public boolean commit() {
            // SharedPreferences commit writes synchronously and returns false if saving failed.
            return this.sharedPreferencesEditor.commit();
        }
    }

}
