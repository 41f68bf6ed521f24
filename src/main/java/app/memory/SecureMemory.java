package app.memory;

import java.util.Arrays;

/**
 * Overwrites secrets held in memory once they are no longer needed.
 */
public final class SecureMemory {

    private SecureMemory() {
    }

    /**
     * Fills the array with zeros; null is ignored.
     */
    public static void clear(byte[] data) {
        if (data != null) {
            Arrays.fill(data, (byte) 0);
        }
    }
}
