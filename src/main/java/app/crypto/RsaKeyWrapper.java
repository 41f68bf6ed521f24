/*
 * Applies RSA through RsaHelper as the asymmetric layer and leaves the symmetric layer empty.
 */
package app.crypto;

import java.security.Key;

import javax.crypto.SecretKey;

import app.crypto.CryptoException;
import app.crypto2.RsaHelper;

public class RsaKeyWrapper extends AbstractKeyWrapper {

    @Override
    byte[] transformAsymmetric(int mode, Key key, byte[] cert2)
            throws CryptoException {
        return RsaHelper.crypt(mode, key, cert2);
    }

    @Override
    protected byte[] transformSymmetric(int encryptMode, SecretKey secretKey, byte[] cert2)
            throws CryptoException {
        // Returns the very same array, which is why the base class compares references before
        // wiping.
        return cert2;
    }
}
