/*
 * Buffers changes to user data in memory in front of another UserDataStorage and writes them
 * through only when commit is called. Each setter stores its value and raises a matching flag.
 * commit copies just the flagged fields to the delegate in a fixed order and then clears the
 * buffer. Getters return the buffered value when it is non-null or non-zero and otherwise read
 * from the delegate, so a pending null or zero stays invisible until commit.
 */
package storage;

import app.security.StorageException;

public class PendingUserDataStorage implements UserDataStorage {

  private final UserDataStorage delegate;

  /**
   * Captured from the delegate at construction; getStorageCodename asks the delegate again only
   * when that first read was null.
   */
  private final String storageCodename;

  /**
   * Zero here also means "nothing buffered" to getAlgType, so a pending zero reads through to the
   * delegate.
   */
  private int algType = 0;
  private String algParams;
  /**
   * username and lastPushToken have no getters in ReadableUserData, so they are only held until
   * commit writes them.
   */
  private String username;
  private String instanceId;
  private String lastPushToken;
  private byte[] salt;
  private byte[] encSecret;
  private byte[] encSecret2;
  private int secretLength;
  private int secret2Length;

  /**
   * These flags record which fields were written, including writes of null or zero, which the
   * values alone cannot show.
   */
  private boolean algTypeSet;
  private boolean algParamsSet;
  private boolean usernameSet;
  private boolean instanceIdSet;
  private boolean lastPushTokenSet;
  private String modality;
  private boolean saltSet;
  private boolean encSecretSet;
  private boolean encSecret2Set;
  private boolean secretLengthSet;
  private boolean secret2LengthSet;
  private boolean modalitySet;

  public PendingUserDataStorage(UserDataStorage delegate) {
    storageCodename = delegate.getStorageCodename();
    this.delegate = delegate;
  }

  /**
   * If a delegate call throws, clear is not reached: the fields already copied stay on the
   * delegate, and all buffered values and flags remain.
   */
  public void commit() throws StorageException {
    if (algTypeSet) {
      delegate.setAlgType(algType);
    }
    if (algParamsSet) {
      delegate.setAlgParams(algParams);
    }
    if (usernameSet) {
      delegate.setUsername(username);
    }
    if (instanceIdSet) {
      delegate.setInstanceId(instanceId);
    }
    if (lastPushTokenSet) {
      delegate.setLastPushToken(lastPushToken);
    }
    if (saltSet) {
      delegate.setSalt(salt);
    }
    if (encSecretSet) {
      delegate.setEncSecret(encSecret);
    }
    if (encSecret2Set) {
      delegate.setEncSecret2(encSecret2);
    }
    if (secretLengthSet) {
      delegate.setSecretLength(secretLength);
    }
    if (secret2LengthSet) {
      delegate.setSecret2Length(secret2Length);
    }
    if (modalitySet) {
      delegate.setModality(modality);
    }
    // With all flags reset, a second commit writes nothing.
    clear();
  }

  @Override public int getAlgType() {
    int currentAlgType = algType;
    // Example: after setAlgType(0) the flag is set but this still returns delegate.getAlgType(),
    // and commit would then write the 0.
    if (currentAlgType == 0) {
      currentAlgType = delegate.getAlgType();
    }
    return currentAlgType;
  }

  @Override public void setAlgType(int algType) {
    algTypeSet = true;
    this.algType = algType;
  }

  @Override public String getAlgParams() {
    String currentAlgParams = algParams;
    if (currentAlgParams == null) {
      currentAlgParams = delegate.getAlgParams();
    }
    return currentAlgParams;
  }

  @Override public void setAlgParams(String paramsJson) {
    algParamsSet = true;
    algParams = paramsJson;
  }

  @Override public String getStorageCodename() {
    String currentStorageCodename = storageCodename;
    if (currentStorageCodename == null) {
      currentStorageCodename = delegate.getStorageCodename();
    }
    return currentStorageCodename;
  }

  @Override public String getInstanceId() {
    String currentInstanceId = instanceId;
    if (currentInstanceId == null) {
      currentInstanceId = delegate.getInstanceId();
    }
    return currentInstanceId;
  }

  @Override public void setInstanceId(String instanceId) {
    instanceIdSet = true;
    this.instanceId = instanceId;
  }

  @Override public void setLastPushToken(String lastPushToken) {
    lastPushTokenSet = true;
    this.lastPushToken = lastPushToken;
  }

  @Override public String getModality() {
    String currentModality = modality;
    if (currentModality == null) {
      currentModality = delegate.getModality();
    }
    return currentModality;
  }

  @Override public void setModality(String modality) {
    modalitySet = true;
    this.modality = modality;
  }

  @Override public byte[] getSalt() {
    byte[] currentSalt = salt;
    if (currentSalt == null) {
      currentSalt = delegate.getSalt();
    }
    return currentSalt;
  }

  @Override public void setSalt(byte[] salt) {
    saltSet = true;
    this.salt = salt;
  }

  @Override public byte[] getEncSecret() {
    byte[] currentEncSecret = encSecret;
    if (currentEncSecret == null) {
      currentEncSecret = delegate.getEncSecret();
    }
    return currentEncSecret;
  }

  @Override public void setEncSecret(byte[] encryptedSecret) {
    encSecretSet = true;
    encSecret = encryptedSecret;
  }

  @Override public byte[] getEncSecret2() {
    byte[] currentEncSecret2 = encSecret2;
    if (currentEncSecret2 == null) {
      currentEncSecret2 = delegate.getEncSecret2();
    }
    return currentEncSecret2;
  }

  @Override public void setEncSecret2(byte[] encryptedSecret2) {
    encSecret2Set = true;
    this.encSecret2 = encryptedSecret2;
  }

  @Override public int getSecretLength() {
    int currentSecretLength = secretLength;
    if (currentSecretLength == 0) {
      currentSecretLength = delegate.getSecretLength();
    }
    return currentSecretLength;
  }

  @Override public void setSecretLength(int length) {
    secretLengthSet = true;
    secretLength = length;
  }

  @Override public int getSecret2Length() {
    int currentSecretLength = secret2Length;
    if (currentSecretLength == 0) {
      currentSecretLength = delegate.getSecret2Length();
    }
    return currentSecretLength;
  }

  @Override public void setUsername(String username) {
    usernameSet = true;
    this.username = username;
  }

  @Override public void setSecret2Length(int length) {
    secret2LengthSet = true;
    secret2Length = length;
  }

  /**
   * Resets every value to its fallback marker and every flag to false, so getters read the
   * delegate again; a direct call drops all pending changes without writing them.
   */
  public void clear() {
    algType = 0;
    algParams = null;
    username = null;
    instanceId = null;
    lastPushToken = null;
    modality = null;
    salt = null;
    encSecret = null;
    encSecret2 = null;
    secretLength = 0;
    secret2Length = 0;

    algTypeSet = false;
    algParamsSet = false;
    usernameSet = false;
    instanceIdSet = false;
    lastPushTokenSet = false;
    modalitySet = false;
    saltSet = false;
    encSecretSet = false;
    encSecret2Set = false;
    secretLengthSet = false;
    secret2LengthSet = false;
  }
}
