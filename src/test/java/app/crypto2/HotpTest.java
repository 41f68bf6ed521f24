/*
 * Checks Hotp.truncate against HOTP values computed from HMAC-SHA1 over an 8-byte counter, and
 * checks the step count that Hotp.toHexTimeStep returns.
 */
package app.crypto2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HotpTest {

    private static byte[] hmacSha1(byte[] key, long counter) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        // ByteBuffer writes the counter big-endian into 8 bytes, the counter layout HOTP hashes.
        return mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
    }

    /** RFC 4226 appendix D: the published HOTP values of its test secret. */
    @Test
    public void truncationGivesTheRfcValues() throws Exception {
        byte[] secret = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);
        String[] expected = {"755224", "287082", "359152", "969429", "338314", "254676", "287922", "162583", "399871", "520489"};
        for (int counter = 0; counter < expected.length; counter++) {
            assertEquals(expected[counter], Hotp.truncate(hmacSha1(secret, counter), 6));
        }
    }

    @Test
    public void shortValuesKeepTheirLeadingZeros() throws Exception {
        byte[] hmac = new byte[20];
        hmac[3] = 42;                       // offset 0 (last byte 0): binCode 42
        // The value 42 is below 10^8, so truncate must pad it with zeros to the 8 digits asked
        // for.
        assertEquals("00000042", Hotp.truncate(hmac, 8));
    }

    @Test
    public void timeStepCountsWholeStepsInHex() {
        // 95 000 ms over 30 s steps is about 3.17 steps, floored to 3.
        assertEquals("3", Hotp.toHexTimeStep(95_000L, 30));
        // The last millisecond of step 31 still gives 31, printed as lowercase 1f.
        assertEquals("1f", Hotp.toHexTimeStep(31 * 30_000L + 29_999L, 30));
    }
}
