/*
 * Read-only view of the user data record; UserDataStorage extends it with setters.
 */
package storage;

/**
 * Read access to stored user data.
 */

public interface ReadableUserData {

  int getAlgType();

  String getAlgParams();

  String getStorageCodename();

  String getInstanceId();

  String getModality();

  byte[] getSalt();

  byte[] getEncSecret();

  byte[] getEncSecret2();

  int getSecretLength();

  int getSecret2Length();
}
