/*
 * Checks the app's OCRA signing against expected codes: SignatureBuilder.sign and
 * MacSignatureBuilder.signMac produce the HMAC, and Hotp.truncate cuts it to the suite's digits.
 * The second test compares with ocra, a local build of the OCRA message and truncation, so a
 * change in message layout or time step shows up as a different code.
 */
package app.signing;

import static org.junit.Assert.assertEquals;

import app.crypto2.AlgorithmUtils;
import app.crypto2.Hotp;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/** The offline response code: an OCRA (RFC 6287) HMAC over suite, question, PIN block and time, cut to digits. */
public class SignatureBuilderTest {

    private static byte[] hex(String s) {
        // The "10" prefix keeps the leading zero bytes of s and keeps the number positive, so
        // toByteArray gives 0x10 followed by the bytes of s; dropping index 0 leaves them, e.g.
        // "00C0" becomes {0x00, 0xC0}.
        byte[] b = new BigInteger("10" + s, 16).toByteArray();
        return Arrays.copyOfRange(b, 1, b.length);
    }

    private static final byte[] SEED20 = hex("3132333435363738393031323334353637383930");
    private static final byte[] SEED64 = hex("31323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334");

    /** RFC 6287 appendix C: the published values, through the app's OCRA message, HMAC and truncation. */
    @Test
    public void rfc6287Values() throws Exception {
        SecretKey k20 = new SecretKeySpec(SEED20, "HmacSHA1");
        assertEquals("237653", Hotp.truncate(AlgorithmUtils.computeOcra("OCRA-1:HOTP-SHA1-6:QN08", k20, null, "0", null, null, null), 6));
        assertEquals("243178", Hotp.truncate(AlgorithmUtils.computeOcra("OCRA-1:HOTP-SHA1-6:QN08", k20, null, "A98AC7", null, null, null), 6));

        // Time-based: T = 0x132d0b6 minutes; the question 11111111 is 0xA98AC7.
        String suite = "OCRA-1:HOTP-SHA512-8:QN08-T1M";
        // The last millisecond of minute T, so the builder must floor millis to whole minutes to
        // reach T.
        long millis = 0x132d0b6L * 60_000L + 59_999L;
        byte[] sig = new SignatureBuilder(suite).sign(new SecretKeySpec(SEED64, "HmacSHA512"), null, new byte[]{0}, millis);
        assertEquals("95209754", Hotp.truncate(sig, AlgorithmUtils.getDigits(suite)));
        sig = new SignatureBuilder(suite).sign(new SecretKeySpec(SEED64, "HmacSHA512"), null, hex("A98AC7"), millis);
        assertEquals("55907591", Hotp.truncate(sig, 8));
    }

    /** The app's suite with a PIN block, and the biometric (Mac) path, against OCRA computed here. */
    @Test
    public void pinAndBiometricSignaturesMatchOcraComputedIndependently() throws Exception {
        byte[] key = new byte[32];
        // Byte casts wrap: i = 31 gives 220, stored as -36.
        for (int i = 0; i < key.length; i++) key[i] = (byte) (7 * i + 3);
        byte[] payload = "QR2|1|payload to sign".getBytes(StandardCharsets.UTF_8);
        byte[] pinBlock = hex("00C0FFEE00C0FFEE");
        // Gives 56666667 thirty-second steps (remainder 2 s) and 28333333 minutes (remainder 32
        // s), the counts passed to ocra below.
        long millis = 1_700_000_012_345L;

        String suite = "OCRA-1:HOTP-SHA256-8:QH64-PSHA1-T30S";
        byte[] sig = new SignatureBuilder(suite).sign(new SecretKeySpec(key, "HmacSHA256"), pinBlock, payload, millis);
        assertEquals(ocra(suite, key, payload, pinBlock, millis / 1000 / 30, "HmacSHA256", 8),
                Hotp.truncate(sig, AlgorithmUtils.getDigits(suite)));

        suite = "OCRA-1:HOTP-SHA256-6:QH64-T1M";
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        sig = new MacSignatureBuilder(suite, mac).signMac(payload, millis);
        assertEquals(ocra(suite, key, payload, null, millis / 1000 / 60, "HmacSHA256", 6), Hotp.truncate(sig, 6));
    }

    /** suite || 00 || question (128 bytes, zero-padded right) || password (20 bytes, padded left) || time (8 bytes). */
    private static String ocra(String suite, byte[] key, byte[] question, byte[] password, long steps, String alg, int digits) throws Exception {
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        msg.write(suite.getBytes(StandardCharsets.US_ASCII));
        msg.write(0);
        // copyOf pads a short question with zeros on the right; a question longer than 128 bytes
        // would be cut.
        msg.write(Arrays.copyOf(question, 128));
        if (password != null) {
            byte[] p = new byte[20];
            // Right-aligns the password in 20 bytes, so the 8-byte PIN block starts at index 12; a
            // password over 20 bytes makes the offset negative and arraycopy throws.
            System.arraycopy(password, 0, p, 20 - password.length, password.length);
            msg.write(p);
        }
        msg.write(ByteBuffer.allocate(8).putLong(steps).array());
        Mac mac = Mac.getInstance(alg);
        mac.init(new SecretKeySpec(key, alg));
        byte[] h = mac.doFinal(msg.toByteArray());
        // The low four bits of the last byte pick an offset of at most 15, so h[o + 3] stays
        // inside the HMAC; masking the top bit keeps bin non-negative.
        int o = h[h.length - 1] & 0xf;
        int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
        return String.format("%0" + digits + "d", bin % (int) Math.pow(10, digits));
    }
}
