/*
 * Wraps a secret in two layers and removes them in reverse order. wrap applies the symmetric step
 * with the secret key and then the asymmetric step with the public key. unwrap undoes the
 * asymmetric layer with the private key before the symmetric one. Subclasses supply both steps;
 * this class only orders them and wipes the buffer between them.
 */
package app.crypto;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import app.memory.SecureMemory;
import app.crypto.CryptoException;

public abstract class AbstractKeyWrapper implements KeyWrapper {

    @Override
    public byte[] unwrap(PrivateKey privateKey, SecretKey secretKey, byte[] key, int keyType)
            throws CryptoException {
        byte[] tmpUnwrapped = transformAsymmetric(Cipher.DECRYPT_MODE, privateKey, key);
        byte[] unwrapped = transformSymmetric(Cipher.DECRYPT_MODE, secretKey, tmpUnwrapped);

        // Wipe the intermediate buffer unless it is the input or the result.
        if (tmpUnwrapped != unwrapped && tmpUnwrapped != key) {
            // The reference checks matter because a step may return its own input, as
            // RsaKeyWrapper's symmetric step does; clearing it then would zero the returned key.
            SecureMemory.clear(tmpUnwrapped);
        }

        return unwrapped;
    }

    @Override
    public byte[] wrap(PublicKey publicKey, SecretKey secretKey, byte[] secret)
            throws CryptoException {
        byte[] tmpUnwrapped = transformSymmetric(Cipher.ENCRYPT_MODE, secretKey, secret);
        byte[] unwrappedByPublicKey = transformAsymmetric(Cipher.ENCRYPT_MODE, publicKey, tmpUnwrapped);

        // Wipe the intermediate buffer unless it is the input or the result.
        if (unwrappedByPublicKey != tmpUnwrapped && tmpUnwrapped != secret) {
            SecureMemory.clear(tmpUnwrapped);
        }

        return unwrappedByPublicKey;
    }

    abstract byte[] transformAsymmetric(int mode, Key key, byte[] cert2)
            throws CryptoException;

    abstract byte[] transformSymmetric(int encryptMode, SecretKey secretKey, byte[] cert2)
            throws CryptoException;
}
