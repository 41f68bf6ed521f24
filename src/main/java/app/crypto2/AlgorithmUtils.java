/*
 * Parses and validates OCRA suite strings of the form version:crypto-function:data-input, for
 * example OCRA-1:HOTP-SHA1-6:QN08, and uses them to build a challenge message and compute its
 * HMAC. Every accessor goes through splitSuite or isInvalidSuite, so each call checks the suite
 * again. A static record of the last suite that passed lets repeat calls skip the regex work.
 * buildMessage asks the accessors which inputs the suite needs and joins them as hex, and
 * computeOcra hashes the result with the algorithm from getHmacAlgorithm.
 */
package app.crypto2;

import app.security2.SdkUtils;

import com.zallador.casemobilesdk.core.crypto.algorithms.CMHashHelper;

import java.util.Locale;

import javax.crypto.SecretKey;

import app.crypto.CryptoException;

public class AlgorithmUtils {
    /**
     * The last suite string that passed validation; isInvalidSuite compares by equals and treats a
     * match as valid without parsing it again.
     */
    private static String lastValidSuite;

    public static byte[] computeOcra(String ocraSuite, SecretKey key, String counter, String question, String password,
                                     String sessionData, String timestamp) throws CryptoException {
        // The message is built first, so a suite that needs a missing argument throws before any
        // HMAC work.
        byte[] msg = buildMessage(ocraSuite, counter, question, password, sessionData, timestamp);

        String algorithm = getHmacAlgorithm(ocraSuite);
        return CMHashHelper.hmac(algorithm, key, msg);
    }

    private static String[] splitSuite(String ocraSuite) {
        if (isInvalidSuite(ocraSuite)) {
            throw new IllegalArgumentException("Invalid Ocrasuite" + ocraSuite);
        }
        String[] s = ocraSuite.split(":");
        String[] dataPart = s[2].split("-");
        return dataPart;
    }

    // Format is ocrasuite:cryptofunction:datainput
    private static boolean isInvalidSuite(String ocraSuite) {
        if (ocraSuite == null) {
            return true;
        }
        if (ocraSuite.equals(lastValidSuite)) {
            return false; // suite already validated
        }
        // Anything other than exactly three colon-separated parts is invalid. The cached suite is
        // updated only after all three part checks pass.
        String[] s = ocraSuite.split(":");
        if (s.length != 3) {
            return true;
        }
        if (isOcraVersion(s[0]) && isCryptoFunction(s[1]) && isValidDataInput(s[2])) {
            lastValidSuite = ocraSuite;
            return false;
        }
        return true;
    }

    // accepts T1S..T59S, T1M..T59M, T0H..T48H and returns the time step in seconds
    static int parseTimeStep(String timeStep) {
        int res = -1;
        if (null == timeStep || !timeStep.matches("T((([1-9]|[1-5][0-9])(S|M))|(([0-9]|[1-3][0-9]|4[0-8])H))")) {
            throw new IllegalArgumentException("Invalid timestep");
        }
        // Strips the leading T and the trailing unit letter: T30S gives 30 seconds, T2M gives 120
        // and T2H gives 7200.
        int val = Integer.valueOf(timeStep.substring(1, timeStep.length() - 1));
        if (timeStep.charAt(timeStep.length() - 1) == 'S') {
            // seconds directly
            res = val;
        }
        if (timeStep.charAt(timeStep.length() - 1) == 'M') {
            //minutes
            res = val * 60;
        }
        if (timeStep.charAt(timeStep.length() - 1) == 'H') {
            //hours
            res = val * 3600;
        }
        return res;
    }

    // format [C-]Q{A,N,H}{04..64}[-...], at most 3 parts; the last part may be
    // PSHA{1,256,512}, S followed by 3 digits or a time step T...
    private static boolean isValidDataInput(String dataInput) {
        String[] s = dataInput.split("-");
        // More than three parts throws instead of returning false, so callers of isInvalidSuite
        // see an IllegalArgumentException.
        if (s.length > 3) {
            throw new IllegalArgumentException("Too many parts in DataInput");
        }

        // part 0 optional counter

        int pos = "C".equals(s[0]) ? 1 : 0;

        // The question part is at index 1 when a counter C leads, otherwise at index 0, and its
        // length must be 04 to 64.
        if (!s[pos].matches("Q(A|N|H)(0[4-9]|[1-5][0-9]|6[0-4])")) {
            // part 1 question
            return false;
        }

        // Valid when the question is the last part, or when the last part is a password hash, a
        // three-digit session size or a time step.
        return s.length - 1 == pos
                || s[s.length - 1].matches("PSHA(1|256|512)")
                || s[s.length - 1].matches("S\\d\\d\\d")
                || s[s.length - 1].matches("T((([1-9]|[1-5][0-9])(S|M))|(([0-9]|[1-3][0-9]|4[0-8])H))");

    }

    private static boolean isOcraVersion(String s) {
        return "OCRA-1".equals(s);

    }

    // HOTP-SHA{1,256,512}-{0,4..10}
    private static boolean isCryptoFunction(String s) {
        // The digit count is 0 or 4 to 10, which lets getDigits parse the third hyphen-separated
        // part directly.
        return s.matches("HOTP\\-SHA(1|256|512)\\-(0|[4-9]|10)");
    }

    // Message: suite bytes, 0x00 separator, then counter, question, password, session and timestamp as hex
    public static byte[] buildMessage(String ocraSuite, String counter, String question,
                                      String passwordHash, String sessionInformation, String timeStamp) {
        String ctr;
        String q;
        String p;
        String sI;
        String t;

        // counter
        if (hasCounter(ocraSuite)) {
            if (counter == null) {
                throw new IllegalArgumentException("ocrasuite is using counter, but counter argument is null");
            }
            // Widths are counts of hex digits, so 16 here gives an 8-byte counter.
            ctr = SdkUtils.padLeftZeros(counter, 16);
        } else {
            ctr = "";
        }

        // question
        if (getQuestionLength(ocraSuite) != 0){
            // The question always fills a fixed 256 hex digits (128 bytes), whatever length the
            // suite declares; only a zero length leaves it out.
            q = SdkUtils.padRightZeros(question, 256);
        } else {
            q = "";
        }

        // password
        String pwdHashAalgo = getPasswordHashAlgorithm(ocraSuite);

        if (pwdHashAalgo != null) {
            if (passwordHash == null) {
                throw new IllegalArgumentException("ocrasuite is using password, but password argument is null");
            }
            // The password hash width is the digest size in hex digits: 40, 64 or 128 for SHA1,
            // SHA256 and SHA512.
            int passLen = pwdHashAalgo.equals("SHA1") ? 40 : pwdHashAalgo.equals("SHA256") ? 64 : pwdHashAalgo.equals("SHA512") ? 128 : 0;
            p = SdkUtils.padLeftZeros(passwordHash, passLen);
        } else {
            p = "";
        }


        // sessionInfo
        int sessionInformationLength = getSessionLength(ocraSuite);
        if (sessionInformationLength > 0) {
            if (sessionInformation == null) {
                throw new IllegalArgumentException("ocrasuite is using sessionInformation, but sessionInformation argument is null");
            }
            // Session length is counted in bytes, so it is doubled to get hex digits; S064 gives
            // 128.
            sI = SdkUtils.padLeftZeros(sessionInformation, sessionInformationLength * 2);
        } else {
            sI = "";
        }

        // time stamp
        if (hasTimestamp(ocraSuite)) {
            if (timeStamp == null) {
                throw new IllegalArgumentException("ocrasuite is using timestamp, but timestamp argument is null");
            }
            t = SdkUtils.padLeftZeros(timeStamp, 16);
        } else {
            t = "";
        }

        // Suite text, a 00 separator byte, then the inputs in a fixed order. For
        // OCRA-1:HOTP-SHA1-6:QN08 this is 23 + 1 + 128 = 152 bytes.
        String s = SdkUtils.bytesToHex(ocraSuite.getBytes()) + "00" + ctr + q + p + sI + t;
        return SdkUtils.hexToBytes(s);
    }

    public static int getDigits(String ocraSuite) {
        if (isInvalidSuite(ocraSuite)) {
            throw new IllegalArgumentException("Invalid Ocrasuite (digits count)" + ocraSuite);
        }
        String[] a = ocraSuite.split(":");
        String[] b = a[1].split("-");
        // Takes the third part of the crypto function: HOTP-SHA1-6 gives 6.
        return Integer.parseInt(b[2]);
    }

    public static String timeCounterHex(long currentTimeMillis, String ocraSuite) {
        // Counts whole time steps since the epoch and returns them in hex; 90,000 ms with T30S
        // gives 3.
        return Hotp.toHexTimeStep(currentTimeMillis, getTimeStepSeconds(ocraSuite));
    }

    public static String getHmacAlgorithm(String ocraSuite) {
        if (isInvalidSuite(ocraSuite)) {
            throw new IllegalArgumentException("Invalid Ocrasuite (hash algorithm)" + ocraSuite);
        }
        String[] a = ocraSuite.split(":");
        String[] b = a[1].split("-");
        String algo;
        // Validation already limits the name to SHA1, SHA256 or SHA512, and none of these contains
        // another as a substring, so the order of the branches does not change the result.
        if (b[1].toLowerCase(Locale.ENGLISH).contains("sha1")) {
            algo = "HmacSHA1";
        } else if (b[1].toLowerCase(Locale.ENGLISH).contains("sha256")) {
            algo = "HmacSHA256";
        } else if (b[1].toLowerCase(Locale.ENGLISH).contains("sha512")) {
            algo = "HmacSHA512";
        } else {
            throw new IllegalArgumentException("Invalid Ocrasuite (hash algorithm)" + ocraSuite);
        }
        return algo;
    }

    public static String getPasswordHashAlgorithm(String ocraSuite) {
        // Returns the digest name of the first PSHA part found, or null when the suite takes no
        // password.
        for (String s : splitSuite(ocraSuite)) {
            if (s.toLowerCase(Locale.ENGLISH).equals("psha1")) {
                return "SHA1";
            } else if (s.toLowerCase(Locale.ENGLISH).equals("psha256")) {
                return "SHA256";
            } else if (s.toLowerCase(Locale.ENGLISH).equals("psha512")) {
                return "SHA512";
            }
        }
        return null;
    }

    public static String getQuestion(String ocraSuite) {
        String[] ocraSuiteParts = splitSuite(ocraSuite);
        // Skips a leading counter part, and returns the part only if it starts with Q.
        int indexToCheck = hasCounter(ocraSuite) ? 1 : 0;
        if (ocraSuiteParts[indexToCheck].toUpperCase(Locale.ENGLISH).startsWith("Q")) {
            return ocraSuiteParts[indexToCheck];
        }
        return null;
    }


    public static int getQuestionLength(String ocraSuite) {
        String question = getQuestion(ocraSuite);
        if (question == null) {
            return 0;
        }
        // Drops the Q and the format letter: QN08 gives 8.
        return Integer.parseInt(question.substring(2));
    }


    public static int getSessionLength(String ocraSuite) {
        for (String s : splitSuite(ocraSuite)) {
            // The first part starting with S is the session part; S064 gives 64, and 0 means the
            // suite takes no session input.
            if (s.toLowerCase(Locale.ENGLISH).charAt(0) == 's') {
                final int substringIndex = 1;
                return Integer.parseInt(s.toLowerCase(Locale.ENGLISH).substring(substringIndex));
            }
        }
        return 0;
    }

    // time step of the suite in seconds
    public static int getTimeStepSeconds(String ocraSuite) {
        String timestamp = getTimestampPart(ocraSuite);
        return parseTimeStep(timestamp);
    }

    public static String getTimestampPart(String ocraSuite) {
        String[] dataInputParts = splitSuite(ocraSuite);
        // Only the last data-input part is searched. PSHA, S and Q parts contain no T, so finding
        // one there marks a time step.
        int i = dataInputParts[dataInputParts.length - 1].toUpperCase(Locale.ENGLISH).indexOf('T');
        if (i > -1) {
            return dataInputParts[dataInputParts.length - 1].substring(i);
        }
        return null;
    }

    public static boolean hasCounter(String ocraSuite) {
        String[] dataInputParts = splitSuite(ocraSuite);
        // A counter is present only when the first data-input part is exactly C.
        return dataInputParts[0].toUpperCase(Locale.ENGLISH).equals("C");
    }

    public static boolean hasTimestamp(String ocraSuite) {
        return getTimestampPart(ocraSuite) != null;
    }

}
