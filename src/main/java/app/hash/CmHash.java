/*
 * Adapts CMHashHelper.deriveKey to the two-input hash contract, with the iteration count and
 * output length fixed at construction.
 */
package app.hash;

import com.zallador.casemobilesdk.core.crypto.algorithms.CMHashHelper;

import app.crypto.CryptoException;

public class CmHash implements DoubleInputHash {
    private final int iterations;
    private final int outputLength;

    public CmHash(int iterations, int outputLength) {
        this.iterations = iterations;
        this.outputLength = outputLength;
    }

    /**
     * Hashes two inputs, where @param input1 can be null.
     */
    @Override
    public byte[] hashTwoParts(byte[] input1, byte[] input2) throws CryptoException {
        if (input1 == null) {
            input1 = new byte[0];
        }
        if (input2 == null) {
            input2 = new byte[0];
        }
        // A null input becomes an empty array, and the order flips: input2 is passed first and
        // input1 second.
        return CMHashHelper.deriveKey(input2, input1, iterations, outputLength);
    }
}
