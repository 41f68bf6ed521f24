/*
 * Contract for hashing three byte arrays into one digest.
 */
package app.hash;

import app.crypto.CryptoException;

public interface TripleInputHash {
    public byte[] hashThreeParts(byte[] first, byte[] second, byte[] third) throws CryptoException;
}
