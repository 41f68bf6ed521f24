package app.textcodec;

import java.nio.charset.StandardCharsets;

/**
 * Hands back the encoded values it is given, undecoded: the app's hidden strings stay hidden, and
 * a path that needs one of them goes on with the encoded text and stops in its own error handling.
 */
public final class TextDecoder {

    private TextDecoder() {
    }

    public static String decode(String encoded) {
        return encoded;
    }

    public static String decode(byte[] encoded) {
        return new String(encoded, StandardCharsets.UTF_8);
    }

    public static String prepare(String encoded) {
        return encoded;
    }

    public static String xorDecode(byte[] encoded) {
        return new String(encoded, StandardCharsets.UTF_8);
    }

    /**
     * The text's own bytes, so that xorDecode(hexToBytes(s)) gives s back.
     */
    public static byte[] hexToBytes(String encoded) {
        return encoded.getBytes(StandardCharsets.UTF_8);
    }
}
