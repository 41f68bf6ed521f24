package stringmatch;

import app.textcodec.TextDecoder;

/**
 * Compares a value with an encoded name.
 */
public final class StringMatcher {

    /** True when value equals the decoded name exactly; a null value never matches. */
    public static boolean matches(String encoded, String value) {
        return value != null && value.equals(TextDecoder.decode(encoded));
    }

    private StringMatcher() {
    }
}
