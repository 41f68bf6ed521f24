/*
 * Implements UserDataStorage on BaseStorage and maps each field to a fixed key prefixed with
 * "UserDataStorage.". Ints are stored as ints, strings as strings, and byte arrays as hex strings
 * through putBytes, and every write is applied at once. Absent values read back as 0 or null,
 * which PendingUserDataStorage treats as nothing buffered when it falls back to this class.
 */
package storage;

import android.content.SharedPreferences;

class UserDataStorageImpl extends BaseStorage implements UserDataStorage {

  private static final String KEY_ALG_PARAMS = "UserDataStorage.ALG_PARAMS";
  private static final String KEY_USERNAME = "UserDataStorage.username";
  private static final String KEY_STORAGE_CODENAME = "UserDataStorage.STORAGE_CODENAME";
  private static final String KEY_ALG_TYPE = "UserDataStorage.ALG_TYPE";
  private static final String KEY_MODALITY = "UserDataStorage.MODALITY";
  private static final String KEY_SECRET_LENGTH = "UserDataStorage.secretLength";
  private static final String KEY_SECRET2_LENGTH = "UserDataStorage.secret2Length";
  private static final String KEY_ENC_SECRET = "UserDataStorage.encSecret";
  private static final String KEY_ENC_SECRET2 = "UserDataStorage.encSecret2";
  private static final String KEY_SALT = "UserDataStorage.salt";
  private static final String KEY_INSTANCE_ID = "UserDataStorage.instanceId";
  /**
   * The username and push token keys are only written; no getter in this class reads them back.
   */
  private static final String KEY_LAST_PUSH_TOKEN = "UserDataStorage.LAST_PUSH_TOKEN";

  UserDataStorageImpl(SharedPreferences prefs, String storageCodename) {
    super(prefs);

    // The codename is written only when none is stored yet, so opening the same preferences with a
    // different codename keeps the first one, because getStorageCodename reads the key and not the
    // constructor argument.
    if (getStorageCodename() == null) {
      putString(KEY_STORAGE_CODENAME, storageCodename);
    }
  }

  @Override public void setSecret2Length(int length) {
    putInt(KEY_SECRET2_LENGTH, length);
  }

  @Override public void setModality(String modality) {
    putString(KEY_MODALITY, modality);
  }

  @Override public int getAlgType() {
    // getInt with 0 and getIntOrZero behave the same way, so 0 is the absent value for every int
    // field here.
    return getInt(KEY_ALG_TYPE, 0);
  }

  @Override public void setUsername(String username) {
    putString(KEY_USERNAME, username);
  }

  @Override public int getSecretLength() {
    return getIntOrZero(KEY_SECRET_LENGTH);
  }

  @Override public void setAlgParams(String paramsJson) {
    putString(KEY_ALG_PARAMS, paramsJson);
  }

  @Override public String getModality() {
    return getString(KEY_MODALITY);
  }

  /**
   * Returns null when no secret was stored or after setEncSecret(null) removed the key.
   */
  @Override public byte[] getEncSecret() {
    return getBytes(KEY_ENC_SECRET);
  }

  @Override public void setEncSecret2(byte[] encryptedSecret2) {
    putBytes(KEY_ENC_SECRET2, encryptedSecret2);
  }

  @Override public String getStorageCodename() {
    return getString(KEY_STORAGE_CODENAME);
  }

  @Override public void setSecretLength(int length) {
    putInt(KEY_SECRET_LENGTH, length);
  }

  @Override public String getAlgParams() {
    return getString(KEY_ALG_PARAMS);
  }

  @Override public void setAlgType(int algType) {
    putInt(KEY_ALG_TYPE, algType);
  }

  @Override public void setSalt(byte[] salt) {
    putBytes(KEY_SALT, salt);
  }

  @Override public void setEncSecret(byte[] encryptedSecret) {
    putBytes(KEY_ENC_SECRET, encryptedSecret);
  }

  @Override public String getInstanceId() {
    return getString(KEY_INSTANCE_ID);
  }

  @Override public void setLastPushToken(String token) {
    putString(KEY_LAST_PUSH_TOKEN, token);
  }

  @Override public int getSecret2Length() {
    return getIntOrZero(KEY_SECRET2_LENGTH);
  }

  @Override public void setInstanceId(String instanceId) {
    putString(KEY_INSTANCE_ID, instanceId);
  }

  @Override public byte[] getEncSecret2() {
    return getBytes(KEY_ENC_SECRET2);
  }

  @Override public byte[] getSalt() {
    return getBytes(KEY_SALT);
  }
}
