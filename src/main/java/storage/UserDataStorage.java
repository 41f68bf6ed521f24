/*
 * Write side of the user data record: it adds setters to ReadableUserData and holds a nested
 * factory that builds the implementation backed by SharedPreferences.
 */
package storage;

import app.core.CmsdkCore;
import app.security.StorageException;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Handles writing and reading of user data.
 * All user data are persisted in {@link SharedPreferences}.
 */

public interface UserDataStorage extends ReadableUserData {

  void setSecret2Length(int length);

  void setModality(String authMethod);

  void setUsername(String username);

  void setAlgParams(String paramsJson);

  void setEncSecret2(byte[] encryptedSecret2);

  void setSecretLength(int length);

  void setAlgType(int algType);

  void setSalt(byte[] salt);

  void setEncSecret(byte[] encryptedSecret);

  void setInstanceId(String instanceId);

  void setLastPushToken(String token);

  class UserDataStorageFactory {

    public static UserDataStorage create(Context context, String storageCodename)
            throws StorageException {
      // Each storage codename gets its own private preferences file, so records under different
      // codenames are kept apart.
      SharedPreferences sp = context.getSharedPreferences("com.zallador.casemobile.sdk.core.CSM_SP_DataStorage_"
              + storageCodename, Context.MODE_PRIVATE);
      // The raw preferences go through CmsdkCore.createDefaultSecureStore, and the storage then
      // reads and writes only the SharedPreferences it returns.
      SharedPreferences encryptedSharedPrefs =
              CmsdkCore.createDefaultSecureStore(context, sp);
      return wrap(encryptedSharedPrefs, storageCodename);
    }

    /**
     * @param sp                     SharedPreferences to write to
     * @return instance of UserDataStorage
     */
    public static UserDataStorage wrap(SharedPreferences sp, String storageCodename) {
      // wrap does not use the secure store, so a caller can pass any SharedPreferences directly.
      return new UserDataStorageImpl(sp, storageCodename);
    }
  }
}
