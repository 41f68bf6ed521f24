package app.input2;

import java.util.Arrays;

/**
 * Takes secrets the app is done with and wipes them in place.
 */
public final class InputSubmitter {

    /** Overwrites the bytes with zeros; null is ignored. */
    public static void submit(byte[] bytes) {
        if (bytes != null) {
            Arrays.fill(bytes, (byte) 0);
        }
    }

    private InputSubmitter() {
    }
}
