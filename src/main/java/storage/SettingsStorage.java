/*
 * Stores app-wide settings in SharedPreferences: the account storage type as an int code, the last
 * known threat flags as hex-encoded bytes, and a parallel-tasks boolean. Missing values fall back
 * to TYPE_1, eight zero bytes and false.
 */
package storage;

import android.content.SharedPreferences;

public class SettingsStorage extends BaseStorage {

    private static final String KEY_ACCOUNT_STORAGE_TYPE = "ACCOUNT_STORAGE_TYPE";

    public enum StorageType {
        TYPE_1(1),
        TYPE_2(2),
        TYPE_3(3);
        private final int value;

        StorageType(int i) {
            value = i;
        }

        public int getCode() {
            return value;
        }

        /**
         * Only codes 1 to 3 map to constants; any other stored code throws AssertionError, so a
         * bad preference makes getStorageType fail instead of falling back to a default.
         */
        public static StorageType fromCode(int code) {
            switch (code) {
                case 1:
                    return TYPE_1;
                case 2:
                    return TYPE_2;
                case 3:
                    return TYPE_3;
                default:
                    throw new AssertionError("Unknown int value for enum");
            }
        }
    }

    private static final String KEY_LAST_KNOWN_THREAT_FLAGS = "LAST_KNOWN_THREAT_FLAGS";
    private static final String KEY_PARALLEL_TASKS = "PARALLEL_TASKS";

    public SettingsStorage(SharedPreferences prefs){
        super(prefs);
    }
    public StorageType getStorageType() {
        return StorageType.fromCode(getInt(KEY_ACCOUNT_STORAGE_TYPE, (StorageType.TYPE_1).getCode()));
    }

    public byte[] getThreatFlags() {
        // A new eight-byte zero array is returned when no flags are saved, and
        // setThreatFlags(null) removes the key, which leads back to this default.
        return getBytesOrDefault(KEY_LAST_KNOWN_THREAT_FLAGS, new byte[8]);
    }

    public boolean isParallelTasks() {
        return getBoolean(KEY_PARALLEL_TASKS);
    }

    public void setStorageType(StorageType storageType) {
        putInt(KEY_ACCOUNT_STORAGE_TYPE, storageType.getCode());
    }

    public void setThreatFlags(byte[] threatFlags) {
        putBytes(KEY_LAST_KNOWN_THREAT_FLAGS, threatFlags);
    }

    public void setParallelTasks(boolean parallelTasks) {
        putBoolean(KEY_PARALLEL_TASKS, parallelTasks);
    }
}
