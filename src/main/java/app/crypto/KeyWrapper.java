/*
 * Contract for two-layer key protection: wrap takes a public and a secret key, and unwrap takes
 * the matching private and secret key.
 */
package app.crypto;

import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.SecretKey;

import app.crypto.CryptoException;

public interface KeyWrapper {
    byte[] unwrap(PrivateKey privateKey, SecretKey secretKey, byte[] verifierBytes, int keySize)
            throws CryptoException;

    byte[] wrap(PublicKey publicKey, SecretKey secretKey, byte[] secret)
            throws CryptoException;
}
