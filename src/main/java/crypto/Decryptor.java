/*
 * Contract for one-shot decryption that takes every input in a single call; BaseDecryptor
 * implements it.
 */
package crypto;

import java.security.PrivateKey;

import app.otp.DecryptParams;
import app.otp.DecryptedData;
import app.crypto.CryptoException;

public interface Decryptor {

    DecryptedData decrypt(PrivateKey privateKey, byte[] wrappedKey, byte[] encryptedPart, DecryptParams params) throws CryptoException;

}
