/*
 * Reads and writes a storage version int in SharedPreferences and compares it with a fixed current
 * value.
 */
package storage;

import android.content.SharedPreferences;

public class StorageVersion {

  private static final String KEY_STORAGE_VERSION = "STG_VERSION";
  private static final int VERSION_CURRENT = 1609362278;
  private final SharedPreferences prefs;

  public StorageVersion(SharedPreferences prefs){
    this.prefs = prefs;
  }

  public boolean isCurrentVersion() {
    return getVersion() == VERSION_CURRENT;
  }

  public int getVersion() {
    // An absent key counts as current, so a fresh install passes isCurrentVersion without
    // setVersion ever being called.
    return prefs.getInt(KEY_STORAGE_VERSION, VERSION_CURRENT);
  }

  public void setVersion(int version) {
    prefs.edit().putInt(KEY_STORAGE_VERSION, version).apply();
  }
}
