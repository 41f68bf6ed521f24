/*
 * Wraps one private SharedPreferences file behind a lazily created singleton and offers typed
 * getters and setters for user, push, authentication and UI settings. Each setter writes through
 * the single shared editor and commits synchronously, so the value is stored when the call
 * returns. Getters read straight from the preferences and fall back to a per-key default when the
 * key was never written. The session flag is held only in memory.
 */
package app.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class AppPreferences {

  private static AppPreferences instance;

  /**
   * Nickname
   */
  private final static String PREF_NICK_NAME = "NICK_NAME";
  /**
   * Temporary domain
   */
  private final static String PREF_TMP_DOMAIN = "TMP_DOMAIN";

  /**
   * Fingerprint authentication allowed
   */
  private final static String PREF_ALLOW_FP = "ALLOW_FP";

  /**
   * NFC authentication allowed
   */
  private final static String PREF_ALLOW_NFC_AUTH = "ALLOW_NFC_AUTH";
  /**
   * TRX Counter for pin-reminder implementation
   */
  private final static String PREF_PIN_REMINDER_TRX_COUNTER = "PIN_REMINDER_TRX_COUNTER";
  /**
   * Indicates that push registration has been completed
   */
  private final static String PREF_PUSH_REGISTERED = "PUSH_REGISTERED";
  /**
   * Status of the notification permission.
   */
  private final static String PREF_PUSH_PERMISSION_STATUS = "PUSH_PERMISSION_STATUS";
  /**
   * Last date when the PIN was entered.
   */
  private final static String PREF_LAST_ENTERED_PIN_DATE = "LAST_ENTERED_PIN_DATE";
  /**
   * NFC chip ID.
   */
  private static final String PREF_NFC_CHIP_ID = "NFC_CHIP_ID";
  /**
   * Indicates whether this is the first run.
   */
  private final static String PREF_FIRST_RUN = "FIRST_RUN";
  /**
   * Indicates whether the UI config has been loaded.
   */
  private final static String PREF_HAS_UI_CONFIG = "HAS_UI_CONFIG";

  /**
   * Whether dark mode is allowed
   */
  private static final String PREF_ALLOW_DARK_MODE = "ALLOW_DARK_MODE";
  /**
   * Whether haptic response to actions is allowed
   */
  private static final String PREF_ALLOW_HAPTIC_RESPONSE = "ALLOW_HAPTIC_RESPONSE";
  /**
   * Device name.
   */
  private static final String PREF_DEVICE_NAME = "DEVICE_NAME";
  /**
   * Opened once in the constructor and read by every getter.
   */
  private SharedPreferences prefs;
  /**
   * One editor is created up front and reused by every setter; each setter commits right after its
   * single put.
   */
  private SharedPreferences.Editor editor;

  /**
   * Kept only in this object and not written to the preferences, so it is false again after the
   * process restarts.
   */
  private boolean sessionStarted = false;

  /**
   * Private, so the only way to get an instance is getInstance.
   */
  @SuppressLint("CommitPrefEdits")
  private AppPreferences(Context context) {
    // The file is opened with MODE_PRIVATE, so only this app's process can read it.
    this.prefs = context.getSharedPreferences("com.zallador.idport", Context.MODE_PRIVATE);
    editor = prefs.edit();
  }

  public void startSession() {
    sessionStarted = true;
  }

  public boolean isSessionStarted() {
    return sessionStarted;
  }

  /**
   * The context is used only on the first call; later calls return the existing instance and
   * ignore their argument.
   */
  public static AppPreferences getInstance(Context context) {
    if (instance == null) {
      instance = new AppPreferences(context);
    }
    return instance;
  }

  public void setNickName(String val) {
    editor.putString(PREF_NICK_NAME, val);
    editor.commit();
  }

  public String getNickName() {
    return prefs.getString(PREF_NICK_NAME, "");
  }

  public void setPushPermissionStatus(int val) {
    editor.putInt(PREF_PUSH_PERMISSION_STATUS, val);
    editor.commit();
  }

  public int getPushPermissionStatus() {
    return prefs.getInt(PREF_PUSH_PERMISSION_STATUS, 0);
  }

  public void setAllowFingerprint(boolean val) {
    editor.putBoolean(PREF_ALLOW_FP, val);
    editor.commit();
  }

  public boolean isAllowFingerprint() {
    return prefs.getBoolean(PREF_ALLOW_FP, false);
  }

  public void setAllowNfcAuth(boolean val) {
    editor.putBoolean(PREF_ALLOW_NFC_AUTH, val);
    editor.commit();
  }

  public boolean isAllowNfcAuth() {
    return prefs.getBoolean(PREF_ALLOW_NFC_AUTH, false);
  }

  public void setAllowHapticResponse(boolean val) {
    editor.putBoolean(PREF_ALLOW_HAPTIC_RESPONSE, val);
    editor.commit();
  }

  /**
   * Defaults to true when never set, unlike the other boolean flags here, which default to false.
   */
  public boolean isAllowHapticResponse() {
    return prefs.getBoolean(PREF_ALLOW_HAPTIC_RESPONSE, true);
  }

  public void setTmpDomain(String val) {
    editor.putString(PREF_TMP_DOMAIN, val);
    editor.commit();
  }

  public String getTmpDomain() {
    return prefs.getString(PREF_TMP_DOMAIN, "");
  }

  public void setDeviceName(String val) {
    editor.putString(PREF_DEVICE_NAME, val);
    editor.commit();
  }

  public String getDeviceName() {
    return prefs.getString(PREF_DEVICE_NAME, "");
  }

  public void setPushRegistered(boolean val) {
    editor.putBoolean(PREF_PUSH_REGISTERED, val);
    editor.commit();
  }

  public boolean isPushRegistered() {
    return prefs.getBoolean(PREF_PUSH_REGISTERED, false);
  }

  public int getPinReminderCounter() {
    return prefs.getInt(PREF_PIN_REMINDER_TRX_COUNTER, 0);
  }

  /**
   * Reads the stored value and writes it back plus one. Example: a stored 3 becomes 4; with
   * nothing stored, the default 0 becomes 1.
   */
  public void incrementPinReminderCounter() {
    int counter = getPinReminderCounter();
    editor.putInt(PREF_PIN_REMINDER_TRX_COUNTER, counter + 1);
    editor.commit();
  }

  public void resetPinReminderCounter() {
    editor.putInt(PREF_PIN_REMINDER_TRX_COUNTER, 0);
    editor.commit();
  }

  public void markFirstRunDone() {
    // Stores false under the first-run key, so once this has been called the flag reads as no
    // longer first run.
    editor.putBoolean(PREF_FIRST_RUN, false);
    editor.commit();
  }

  public void markUiConfigLoaded() {
    editor.putBoolean(PREF_HAS_UI_CONFIG, true);
    editor.commit();
  }

  public boolean hasUiConfig() {
    return prefs.getBoolean(PREF_HAS_UI_CONFIG, false);
  }

  /**
   * @return whether dark mode is allowed
   */
  public boolean isAllowDarkMode() {
    return prefs.getBoolean(PREF_ALLOW_DARK_MODE, false);
  }

  /**
   * Stores the current time as epoch milliseconds.
   */
  public void saveLastPinEntryDate() {
    editor.putLong(PREF_LAST_ENTERED_PIN_DATE, new Date().getTime());
    editor.commit();
  }

  public Date getLastEnteredPinDate() {
    // When no date was ever saved, the default 0 yields a Date at the epoch start, so callers
    // comparing against now see a very old entry.
    long dateLong = prefs.getLong(PREF_LAST_ENTERED_PIN_DATE, 0);
    return new Date(dateLong);
  }

  public void setNfcChipId(String val) {
    editor.putString(PREF_NFC_CHIP_ID, val);
    editor.commit();
  }

  public String getNfcChipId() {
    return prefs.getString(PREF_NFC_CHIP_ID, "");
  }
}
