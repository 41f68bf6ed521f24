package security.biometric;

import app.input2.InputBuffers;

import java.nio.ByteBuffer;

public class TalsecStatus {
    public static boolean isTalsecRunning() {
        ByteBuffer buffer = InputBuffers.getBuffer();
        // The buffer must hold exactly two bytes. The result is true only when byte 0 equals 1.
        if (buffer == null || buffer.limit() != 2 || buffer.capacity() != 2) {
            throw new IllegalStateException("Talsec is not running.");
        }

        return buffer.get(0) == 1;
    }
}
