/*
 * Turns a hex string into bytes, then XORs them with a repeating key to produce text; decode
 * chains the two steps.
 */
package app.strings;

public class StringDecoder {

    private static byte[] key = new byte[] {
    };

    public static String decode (final String encodedString) {
        byte[] dataArr = hexToBytes(encodedString);
        return xorWithKey(dataArr);
    }

    // XORs every byte with the repeating key
    private static String xorWithKey(byte[] a) {
        byte[] out = new byte [a.length];
        for (int i = 0; i < a.length; i++) {
            // i % key.length makes the key repeat, so with a 4-byte key, byte 5 uses key[1].
            out[i] = (byte) ( a[i] ^ key[ i % key.length]);
        }
        // Builds the string with the platform default charset.
        return new String( out );
    }

    /**
     * Each pair of hex digits becomes one byte, high digit first, so "4f" gives 0x4F. An
     * odd-length input makes the last charAt(i + 1) read past the end and throw.
     */
    public static byte[] hexToBytes(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < s.length(); i += 2) {
            b[i / 2] = (byte) (Character.digit(s.charAt(i), 16) << 4);
            b[i / 2] += (byte) Character.digit(s.charAt(i + 1), 16);
        }
        return b;
    }
}
