/*
 * Minimal read contract shared by BaseStorage over SharedPreferences and PropertiesStorage over
 * Properties.
 */
package storage;

public interface PrefsReader {

  int getInt(String str, int defaultValue);

  boolean getBoolean(String str);
}
