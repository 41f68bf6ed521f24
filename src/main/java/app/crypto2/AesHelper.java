/*
 * Runs AES in CBC mode in either direction, with PKCS5 padding or none, from a key object or raw
 * key bytes. cryptWithRawKey and encrypt only build the key and fix arguments before delegating to
 * crypt.
 */
package app.crypto2;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.crypto.CryptoException;

public class AesHelper {

    public static byte[] crypt(int mode, SecretKey key, byte[] iv, final byte[] data, boolean usePadding) throws CryptoException {
        // Only ENCRYPT_MODE and DECRYPT_MODE are accepted; wrap and unwrap modes are rejected
        // before any cipher is created.
        if (mode != Cipher.DECRYPT_MODE && mode != Cipher.ENCRYPT_MODE) {
            throw new IllegalArgumentException("Invalid cipher mode");
        }
        String padding;
        // With padding, 20 bytes of input encrypt to 32. Without it, the data length must be a
        // multiple of 16, or doFinal fails and the caller gets a CryptoException.
        if (usePadding) {
            padding = "PKCS5Padding";
        } else {
            padding = "NoPadding";
        }
        String cipherMode = "CBC";
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/" + cipherMode + "/" + padding);

            byte[] iv2;
            // A null IV is replaced by 16 zero bytes, so encrypting and decrypting with a null IV
            // match each other.
            if (iv == null) {
                iv2 = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            } else {
                iv2 = iv;
            }

            cipher.init(mode, key, new IvParameterSpec(iv2));

            return cipher.doFinal(data);

        } catch (NoSuchPaddingException | InvalidAlgorithmParameterException | NoSuchAlgorithmException | IllegalBlockSizeException | InvalidKeyException | BadPaddingException e) {

            throw new CryptoException(-8884, "Error while crypting data.", e);
        }
    }

    public static byte[] cryptWithRawKey(int mode, byte[] rawKey, byte[] iv, final byte[] data, boolean usePadding) throws CryptoException {
        SecretKey secret = new SecretKeySpec(rawKey, "AES");
        return crypt(mode, secret, iv, data, usePadding);
    }

    public static byte[] encrypt(byte[] rawKey, byte[] iv, final byte[] data) throws CryptoException {
        // Always unpadded, so callers must pass data whose length is a multiple of 16.
        return cryptWithRawKey(Cipher.ENCRYPT_MODE, rawKey, iv, data, false);
    }

}
