package app.security2;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

import api.response.NetworkException;
import app.log.Log2;
import app.strings.TlsContextProvider;

public class SdkUtils {

    public static String capitalize(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }

        char c = str.charAt(0);
        if (!Character.isUpperCase(c)) {
            // Only the first char changes: "abc" becomes "Abc", and the rest is left as is.
            return Character.toUpperCase(c) + str.substring(1);
        }

        return str;
    }

    public static long daysBetween(Date d1, Date d2) {
        long timeBetween = d2.getTime() - d1.getTime();
        // The conversion truncates toward zero, so 36 hours gives 1. The result is negative when
        // d2 is before d1.
        long daysBetween = TimeUnit.DAYS.convert(timeBetween, TimeUnit.MILLISECONDS);

        return daysBetween;
    }

    /**
     * Converts String to UTF-8 encoded byte array.
     */
    @SuppressWarnings("all")
    public static byte[] stringToUtf8(String str) {
        try {
            // Every Java platform supports UTF-8, so the null return is not reached in practice.
            return str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log2.logInfo("CSMUtils", e.getMessage());
        }

        return null;
    }

    /**
     * Pad string on the left side with zeroes.
     *
     * @param str
     * @param length
     */
    public static String padLeftZeros(String str, int length) {
        // All whitespace is removed first, so only padding blanks become zeros. For example, "1 2"
        // with length 5 gives "00012". Longer strings are returned unshortened.
        str = str.replaceAll("\\s+", "");
        String paddedStr = String.format("%1$" + length + "s", str);

        return paddedStr.replaceAll(" ", "0");
    }

    /**
     * Pad string on the right side with zeroes.
     *
     * @param str
     * @param length
     */
    public static String padRightZeros(String str, int length) {
        str = str.replaceAll("\\s+", "");
        // For example, "ab" with length 4 gives "ab00".
        String paddedStr = String.format("%1$-" + length + "s", str);

        return paddedStr.replaceAll(" ", "0");
    }

    /**
     * Trims a trailing forward slash if there is one.
     */
    public static String stripTrailingSlash(String s) {
        // Null input gives null.
        if (s == null) return null;
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    /**
     * Converts a string composed of hex digits to byte array.
     */
    public static byte[] hexToBytes(String hexStr) {
        // An odd length throws StringIndexOutOfBoundsException on the last pair.
        byte[] bytes = new byte[hexStr.length() / 2];
        for (int i = 0, j = 0; i < hexStr.length(); i += 2, j++) {
            bytes[j] = (byte) (Character.digit(hexStr.charAt(i), 16) << 4);
            // The add wraps within a byte. For example, "FF" gives (byte) 0xF0 = -16, and -16 + 15
            // = -1 = 0xFF.
            bytes[j] += Character.digit(hexStr.charAt(i + 1), 16);
        }

        return bytes;
    }

    /**
     * Converts char array consisting of unicode characters to utf-8 byte array.
     * The intermediate encoding buffer is wiped.
     */
    public static byte[] charsToUtf8(char[] unicodeChars) {
        final CharBuffer charBuffer = CharBuffer.wrap(unicodeChars);
        final ByteBuffer byteBuffer = Charset.forName("UTF-8").encode(charBuffer);
        // The encoder's backing array can be longer than the encoded content, so only position to
        // limit is copied.
        byte[] byteArray = Arrays.copyOfRange(
                byteBuffer.array(), byteBuffer.position(), byteBuffer.limit());
        // wipe the array
        Arrays.fill(byteBuffer.array(), (byte) 0);

        return byteArray;
    }

    /**
     * Converts byte array (MSB first) to hex string, two digits per byte.
     */
    public static String bytesToHex(byte[] bytes) {
        String hexStr = null;
        if (bytes != null) {
            hexStr = bytes.length == 0
                    ? "" : String.format("%0" + (bytes.length << 1) + "X", new BigInteger(1, bytes));
        }
        return hexStr;
    }

    /**
     * Creates an SSLContext from a provider and provided KeyManagers.
     */
    public static SSLContext createSslContext(TlsContextProvider tlsContextProvider, KeyManager[] keyManagers) throws NetworkException {
        return SslContextFactory.createSslContext(tlsContextProvider, keyManagers);
    }

}
