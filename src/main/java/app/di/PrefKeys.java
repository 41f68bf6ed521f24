package app.di;

import java.nio.ByteBuffer;

/**
 * Owns the two-byte flag buffer: the checks write it through the FlagBuffer, readers get a
 * read-only view of it.
 */
public final class PrefKeys {

    private final ByteBuffer buffer = ByteBuffer.allocate(2);
    private final FlagBuffer preferences;

    public PrefKeys(PrefsHolder.DeviceStore deviceStore) {
        preferences = new FlagBuffer(buffer, deviceStore.getStore());
    }

    public FlagBuffer getPreferences() {
        return preferences;
    }

    public ByteBuffer getBuffer() {
        return buffer.asReadOnlyBuffer();
    }
}
