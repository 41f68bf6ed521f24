/*
 * Keeps the inherited RSA layer and replaces the pass-through symmetric layer with AES through
 * AesHelper, so wrapping is AES then RSA.
 */
package app.crypto;

import javax.crypto.SecretKey;

import app.crypto.CryptoException;
import app.crypto2.AesHelper;

public class AesKeyWrapper extends RsaKeyWrapper {

    @Override
    protected byte[] transformSymmetric(int direction, SecretKey secret, byte[] keyToUnwrap) throws CryptoException {
        // A null key fails with IllegalArgumentException rather than CryptoException.
        if (secret == null) {
            throw new IllegalArgumentException("Invalid usage of AES - null key.");
        }

        byte[] iv = null;
        boolean useKeyIv = false;
        return AesHelper.crypt(direction, secret, iv, keyToUnwrap, useKeyIv);
    }
}
