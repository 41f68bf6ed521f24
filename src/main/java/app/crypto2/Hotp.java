package app.crypto2;

import app.security2.SdkUtils;

import java.util.Locale;

public class Hotp {

    private static final int[] powers = {1, 10, 100, 1000, 10_000, 100_000, 1_000_000, 10_000_000, 100_000_000};

    /**
     * @param hmacResult The output of the HMAC implementation
     * @param digits     The number of digits in the HOTP value
     * @return the HOTP value
     */
    public static String truncate(byte[] hmacResult, int digits) {
        /* extract 4 bytes of binCode, starting at dynamic offset */
        int offset = hmacResult[hmacResult.length - 1] & 0xf;
        int binCode = ((hmacResult[offset] & 0x7f) << 24)
                | ((hmacResult[offset + 1] & 0xff) << 16)
                | ((hmacResult[offset + 2] & 0xff) << 8)
                | (hmacResult[offset + 3] & 0xff);
        String otp = Integer.toString(binCode % powers[digits]);


        if (otp.length() < digits) {
            otp = SdkUtils.padLeftZeros(otp, digits);
        }

        return otp;

    }

    public static String toHexTimeStep(long currentTimeMillis, int timeStepInSeconds) {
        return Long.toHexString((currentTimeMillis / 1000) / timeStepInSeconds).toLowerCase(Locale.ENGLISH);
    }

}
