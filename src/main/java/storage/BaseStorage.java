/*
 * Wraps a SharedPreferences instance with typed get and put helpers, and subclasses supply the
 * keys. Every write goes through one editor created at construction and is applied at once, while
 * reads go to the preferences directly. Byte arrays are stored as hex strings, and a null array
 * removes the stored value.
 */
package storage;

import app.security2.SdkUtils;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseStorage implements PrefsReader {

  private final SharedPreferences.Editor editor;
  private final SharedPreferences prefs;

  @SuppressLint("CommitPrefEdits")
  public BaseStorage(SharedPreferences sharedPref) {
    prefs = sharedPref;
    // One editor serves the object's whole lifetime, and each put calls apply on it, so no edit is
    // left pending between calls.
    editor = sharedPref.edit();
  }

  public Set<String> getStringSet(String prefNameUsedMsgTokens) {
    // An absent key yields a new empty set rather than null.
    return prefs.getStringSet(prefNameUsedMsgTokens,
            new HashSet<String>());
  }

  public void putBoolean(String key, boolean value) {
    editor.putBoolean(key, value).apply();
  }

  public void putInt(String key, int value) {
    editor.putInt(key, value).apply();
  }

  public void putBytes(String key, byte[] value) {
    // A null string in SharedPreferences removes the key, so a later getBytes returns its default
    // instead of stale bytes.
    if (value == null){
      putString(key, null);
    }
    else{
      putString(key, SdkUtils.bytesToHex(value));
    }
  }

  public void putString(String key, String value) {
    editor.putString(key, value).apply();
  }

  public void putStringSet(String key, Set<String> value) {
    editor.putStringSet(key, value).apply();
  }

  @Override
  public boolean getBoolean(String key) {
    return prefs.getBoolean(key, false);
  }

  @Override
  public int getInt(String key, int defaultValue) {
    return prefs.getInt(key, defaultValue);
  }

  public int getIntOrZero(String key) {
    return prefs.getInt(key, 0);
  }

  public byte[] getBytesOrDefault(String key, byte[] defaultValue) {
    // Decodes the hex written by putBytes; a missing key returns defaultValue as given.
    String string = getStringOrDefault(key, null);
    if (string != null){
      return SdkUtils.hexToBytes(string);
    }
    else{
      return defaultValue;
    }
  }

  public byte[] getBytes(String key) {
    return getBytesOrDefault(key, null);
  }

  public String getString(String key) {
    return prefs.getString(key, null);
  }

  public String getStringOrDefault(String key, String defaultValue) {
    return prefs.getString(key, defaultValue);
  }
}
