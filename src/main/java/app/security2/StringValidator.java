package app.security2;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Helper methods for string manipulation
 */
public class StringValidator {

    /**
     * Extends string to minimal length by appending blanks.
     */
    private String padRight(String s, int n) {
        // Here n is the number of blanks to append, not the target length.
        char[] blanks = new char[n];
        Arrays.fill(blanks, ' ');
        return s + new String(blanks);
    }

    /**
     * Truncates string to maxLength characters or pads it to minLength characters with blanks.
     */
    @SuppressWarnings("all")
    public String truncateOrPad(String string, int minLength, int maxLength) {
        checkLengthRange(minLength, maxLength);

        int sLen = string.length();
        // For example, "abcdef" with max 4 gives "abcd", and "ab" with min 4 gives "ab" followed
        // by two blanks.
        if (maxLength < sLen) {
            return string.substring(0, maxLength);
        } else if (sLen < minLength) {
            return padRight(string, minLength - sLen);
        }

        return string;
    }

    /**
     * Returns a set of invalid chars from string
     */
    @SuppressWarnings("all")
    public Set<String> getInvalidChars(String s) {
        String invalidChars = s.replaceAll("[A-Za-z0-9\\-_ \\.]", "");

        if (invalidChars.isEmpty()) {
            return new HashSet<>();
        }

        // The lookahead splits between every char, giving one-char strings, and the set drops
        // duplicates. For example, "a#b!#" gives {"#", "!"}.
        return new HashSet<>(Arrays.asList(invalidChars.split("(?!^)")));
    }

    /**
     * Checks whether a string is in range (inclusive) minLength - maxLength
     */
    @SuppressWarnings("all")
    public boolean hasValidLength(String s, int minLength, int maxLength) {
        checkLengthRange(minLength, maxLength);
        int len = s.length();

        return minLength <= len && len <= maxLength;
    }

    private void checkLengthRange(int minLength, int maxLength) {
        // Equal bounds are accepted, so min 3 with max 3 passes.
        if (minLength > maxLength)
            throw new IllegalArgumentException("minLength has to be less than maxLength");
    }

    /**
     * Checks whether a string contains only alphanumeric characters (including dashes, underscores, spaces and dots)
     */
    @SuppressWarnings("all")
    public boolean isAlphanumeric(String s) {
        // An empty string matches.
        return s.matches("^([A-Za-z0-9\\-_ \\.]){0,}$");
    }

    /**
     * Removes all characters other than alphanumerics, dashes, underscores, spaces and dots from string
     */
    @SuppressWarnings("all")
    public String stripInvalid(String s) {
        return s.replaceAll("[^A-Za-z0-9\\-_ \\.]", "");
    }
}
