/*
 * Defines the string cipher used by the encrypted preferences, and a factory that supplies the
 * cipher with its storage key. loadOrCreate reads the key from a KeyStorage under one fixed alias.
 * When no key is found, it generates a 256-bit AES key and stores it, then builds the cipher with
 * that key.
 */
package app.secure.storage;

import android.security.keystore.KeyProtection;

import app.crypto.CryptoException;
import app.security.StorageException;

import com.zallador.casemobilesdk.core.utils.support.PrngFixes;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import static android.security.keystore.KeyProperties.PURPOSE_DECRYPT;
import static android.security.keystore.KeyProperties.PURPOSE_ENCRYPT;

public interface EncryptionAlgorithm {

    String encrypt(String data) throws CryptoException;

    /**
     * Tells whether the given storage key is one of the algorithm's protected keys,
     * whose entries are skipped when all values are decrypted.
     *
     * @param key Key to the storage
     * @return True if key is protected, false otherwise.
     */
    boolean isProtectedKey(String key);

    String decrypt(String data) throws CryptoException;

    class CipherKeyFactory {
        private static SecretKey generateAesKey() throws StorageException {
            PrngFixes.apply();
            try {
                KeyGenerator keyGen = KeyGenerator.getInstance("AES");
                // 256 selects AES-256. A missing AES provider is reported as StorageException
                // -7773.
                keyGen.init(256);
                return keyGen.generateKey();
            } catch (NoSuchAlgorithmException e) {
                throw new StorageException(-7773, "AES is not supported on device");
            }
        }

        static EncryptionAlgorithm loadOrCreate(KeyStorage keyStorage) throws StorageException {
            SecretKey secretKey = (SecretKey) keyStorage.load("AesGCM_Confidentiality_Integrity");
            if (secretKey == null) {
                // Limits a keystore-held key to GCM encryption and decryption with no padding.
                // PrefsKeyStorage does not use this parameter.
                KeyProtection keyProtectionParameter = new KeyProtection.Builder(PURPOSE_ENCRYPT | PURPOSE_DECRYPT)
                        .setBlockModes("GCM")
                        .setEncryptionPaddings("NoPadding")
                        .build();
                secretKey = CipherKeyFactory.generateAesKey();
                keyStorage.store("AesGCM_Confidentiality_Integrity", secretKey, keyProtectionParameter);
            }
            // Only preference-based storage, including its Api18 subclass, writes the key into
            // shared preferences under this alias. Only in that case is the alias marked
            // protected, so getAll skips it.
            final String[] protectedKeys = keyStorage instanceof PrefsKeyStorage ? new String[]{"AesGCM_Confidentiality_Integrity"} : null;
            return new AesGcmAlgorithm(secretKey, protectedKeys);
        }

        public static EncryptionAlgorithm create(KeyStorage keyStorage) throws StorageException {
            return loadOrCreate(keyStorage);
        }
    }
}
