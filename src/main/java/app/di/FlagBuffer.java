package app.di;

import android.content.SharedPreferences;

import java.nio.ByteBuffer;

/**
 * The checks' threat flags, in the two bytes app.security2.ThreatFlags reads through
 * InputBuffers: byte 0 holds the app threats (bit 0 root, 1 debugger, 2 emulator, 3 official
 * store, 4 unknown sources, 5 APK signature, 6 hooks, 7 hardware keystore), byte 1 the device lock
 * (bit 0 no lock, bit 1 lock changed). Values a check must compare across runs are kept in the
 * device store.
 */
public final class FlagBuffer {

    public static final int APP_THREATS = 0;
    public static final int DEVICE_LOCK = 1;

    public static final int ROOT = 0;
    public static final int DEBUG = 1;
    public static final int EMULATOR = 2;
    public static final int OFFICIAL_STORE = 3;
    public static final int UNKNOWN_SOURCES = 4;
    public static final int APK_SIGNATURE = 5;
    public static final int HOOKS = 6;
    public static final int LOCK_NONE = 0;
    public static final int LOCK_CHANGED = 1;

    private final ByteBuffer buffer;
    private final SharedPreferences store;

    public FlagBuffer(ByteBuffer buffer, SharedPreferences store) {
        this.buffer = buffer;
        this.store = store;
    }

    /** Sets or clears one bit. */
    public synchronized void set(int byteIndex, int bitIndex, boolean detected) {
        int mask = 1 << bitIndex;
        int value = buffer.get(byteIndex);
        buffer.put(byteIndex, (byte) (detected ? value | mask : value & ~mask));
    }

    /** The value a check stored under key, or null before the first store. */
    public Boolean getStored(String key) {
        return store.contains(key) ? store.getBoolean(key, false) : null;
    }

    public void store(String key, boolean value) {
        store.edit().putBoolean(key, value).apply();
    }
}
