/*
 * Fills a char array of the given length, drawing each character on its own from the 62 letters
 * and digits with the supplied Random.
 */
package util;

import java.util.Random;

/**
 * Random strings of letters and digits of a fixed length.
 */
public class RandomStringGenerator {

    private static final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final int length;
    private final Random random;

    public RandomStringGenerator(int length, Random random) {
        this.length = length;
        this.random = random;
    }

    public String generate() {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // nextInt(62) yields 0 to 61, always a valid index into SYMBOLS; a length of 0 gives
            // an empty string.
            chars[i] = SYMBOLS.charAt(random.nextInt(SYMBOLS.length()));
        }
        return new String(chars);
    }
}
