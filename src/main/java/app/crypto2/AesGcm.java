/*
 * Encrypts and decrypts byte arrays with AES in GCM mode, binding caller-supplied additional data
 * into the authentication tag. encrypt lets the cipher pick a fresh IV and returns one buffer: an
 * IV length byte, the IV, then the ciphertext followed by the 16-byte tag. decrypt reads that same
 * layout back. Both wrap checked crypto exceptions in a CryptoException with code -8884.
 */
package app.crypto2;

import android.annotation.TargetApi;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import app.crypto.CryptoException;

@TargetApi(19)
public class AesGcm {

    public static byte[] decrypt(byte[] source, SecretKey key, byte[] additionalData) throws CryptoException {
        // input structure:
        // byte 0 = iv length
        byte ivLenLength = source[0];
        // Ciphertext starts right after the length byte and the IV, so for a 12-byte IV it starts
        // at index 13.
        int cryptoDataLength = ivLenLength + 1;
        // tag length in hex characters (16 bytes, 128 bits)
        int tagTextValueSize = 32;
        // bytes 1..iv length = iv, followed by the ciphertext with the tag
        if (source.length < ivLenLength + 1 + (tagTextValueSize / 2)) {
            throw new IllegalArgumentException("Data are not from AES-GCM encryption");
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Tag length in bits is 32 hex characters times 4, i.e. 128, and the IV is read in
            // place starting at index 1.
            GCMParameterSpec spec = new GCMParameterSpec(tagTextValueSize * 4, source, 1, ivLenLength);
            cipher.init(Cipher.DECRYPT_MODE, key, spec);
            // This must be the same additional data that was passed to encrypt, or tag
            // verification fails in doFinal and the caller gets a CryptoException.
            cipher.updateAAD(additionalData);

            return cipher.doFinal(source,
                    cryptoDataLength, source.length - ivLenLength - 1);
        } catch (NoSuchAlgorithmException | IllegalBlockSizeException | NoSuchPaddingException | BadPaddingException |
                 InvalidKeyException | InvalidAlgorithmParameterException e) {
            throw new CryptoException(-8884, e.getClass().toString() + " occured during crypto operation", e);
        }
    }


    public static byte[] encrypt(byte[] source, SecretKey key, byte[] additionalData) throws CryptoException {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

            initEncrypt(cipher, key);
            cipher.updateAAD(additionalData);

            byte[] cipherText = cipher.doFinal(source);

            // Read after init, so it returns the IV the cipher generated for this encryption.
            byte[] iv = cipher.getIV();

            // One length byte plus IV plus ciphertext with tag: a 5-byte plaintext with a 12-byte
            // IV yields 1 + 12 + 5 + 16 = 34 bytes.
            byte[] all = new byte[iv.length + cipherText.length + 1];
            all[0] = (byte) (iv.length & 0xFF);
            System.arraycopy(iv, 0, all, 1, iv.length);
            System.arraycopy(cipherText, 0, all, iv.length + 1, cipherText.length);
            return all;
        } catch (NoSuchAlgorithmException | IllegalBlockSizeException | NoSuchPaddingException | BadPaddingException |
                 InvalidKeyException | InvalidAlgorithmParameterException e) {
            throw new CryptoException(-8884, e.getClass().toString() + " occured during crypto operation", e);
        }
    }


    private static void initEncrypt(Cipher cipher, SecretKey key) throws InvalidKeyException, InvalidAlgorithmParameterException {
        cipher.init(Cipher.ENCRYPT_MODE, key);
    }

}
