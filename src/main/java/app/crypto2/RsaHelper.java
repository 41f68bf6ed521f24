/*
 * Encrypts or decrypts a single block with RSA and PKCS1 padding. It checks the mode and the key
 * algorithm first, then logs any crypto failure and rethrows it as a CryptoException.
 */
package app.crypto2;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAKey;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.log.Log2;
import app.crypto.CryptoException;

public class RsaHelper {

    public static byte[] crypt(int mode, Key key, final byte[] data) throws CryptoException {
        if (mode != Cipher.DECRYPT_MODE && mode != Cipher.ENCRYPT_MODE) {
            throw new IllegalArgumentException("Invalid cipher mode");
        }
        if (!"RSA".equals(key.getAlgorithm())) {
            throw new IllegalArgumentException("Passed key is not RSA key algorithm");
        }

        // The modulus size in bytes: a 2048-bit key gives 256.
        int size = ((RSAKey) key).getModulus().bitLength() / 8;

        byte[] modifiedData;
        // Input longer than the modulus keeps only its trailing size bytes: 260 bytes with a
        // 256-byte modulus drops the first 4.
        if (data.length > size) {
            modifiedData = Arrays.copyOfRange(data, data.length - size, data.length);
        } else {
            modifiedData = data;
        }

        Cipher cipher;
        try {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

            cipher.init(mode, key);

            return cipher.doFinal(modifiedData);

        } catch (IllegalBlockSizeException | InvalidKeyException | BadPaddingException | NoSuchAlgorithmException |
                 NoSuchPaddingException e) {
            // Logs the exception class and message before rethrowing, since the CryptoException
            // message does not name the cause.
            Log2.logInfo("CRYPTO:Rsa", e.getClass().getName() + " while using crypto: " + e.getMessage());
            throw new CryptoException(-8884, "Error while crypting data.", e);
        }
    }
}
