package app.hash;

import app.crypto.CryptoException;

/**
 * Combines two byte arrays into one derived value of implementation-defined length.
 */
public interface DoubleInputHash {
    /**
     * Hashes two inputs, where @param first can be null.
     */
    byte[] hashTwoParts(byte[] first, byte[] second) throws CryptoException;
}
