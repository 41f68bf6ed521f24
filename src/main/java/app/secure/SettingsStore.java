/*
 * Abstracts a settings store keyed by strings. Its typed getters throw MissingKeyException for
 * absent keys, and changes are chained through an Editor whose commit reports success as a
 * boolean.
 */
package app.secure;

import app.security.MissingKeyException;

public interface SettingsStore {

    Editor getEditor();

    int getInt(String int_) throws MissingKeyException;

    String getString(String str) throws MissingKeyException;

    byte[] getBytes(String bytes) throws MissingKeyException;


    public interface Editor {

        public boolean commit();

        public Editor putBytes(String bytes, byte[] value);

        public Editor putString(String str, String value);

        public Editor putInt(String int_, int value);

        public Editor remove(String key);

    }
}
