/*
 * Reads int and boolean settings from a java.util.Properties object through PrefsReader, falling
 * back to a default when a value is absent or malformed.
 */
package storage;

import java.util.Properties;

public class PropertiesStorage implements PrefsReader {

  private final Properties properties;

  public PropertiesStorage(Properties properties) {
    this.properties = properties;
  }

  @Override
  public int getInt(String key, int defValue) {
    try {
      // A missing key gives null, and Integer.valueOf on a null string throws
      // NumberFormatException, so absent keys also return defValue.
      return Integer.valueOf(properties.getProperty(key));
    } catch (NumberFormatException e) {
      return defValue;
    }
  }

  @Override
  public boolean getBoolean(String key) {
    return getBooleanOrDefault(key, false);
  }

  public boolean getBooleanOrDefault(String key, boolean defValue) {
    String property = properties.getProperty(key, null);
    // Only exact lowercase "true" or "false" count, so "TRUE" or " true" return defValue.
    if (property == null) {
      return defValue;
    } else if (property.equals("true")) {
      return true;
    } else if (property.equals("false")) {
      return false;
    } else {
      return defValue;
    }
  }
}
