/*
 * Secret-key wrapper that creates its key in app memory from random bytes and imports it into the
 * store under a KeyProtection that fixes purposes, block mode and padding. Retrieval goes through
 * the base getKey. getKeyInfo then asks the store provider's SecretKeyFactory for the key's
 * KeyInfo and rejects it with -7779 when purposes, byte size or algorithm differ from
 * SecretKeyParams. isInsideSecureHardware reads that checked KeyInfo, so it throws rather than
 * answering when the key is missing, unusable or mismatched.
 */
package keystore.wrapper2;

import android.annotation.SuppressLint;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProtection;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

import keystore.error.KeyOperationException;
import app.textcodec.TextDecoder;

public class SecretKeyWrapper extends AbstractKeyWrapper {


    public final SecretKeyParams params;

    public SecretKeyWrapper(SecretKeyParams params, KeyStore store) {
        super(params, store);
        this.params = params;
    }


    @Override
    public Key extractKey(KeyStore.Entry entry) {
        // The cast holds because the presence checks accept only SecretKeyEntry entries before
        // getKey calls extractKey.
        KeyStore.SecretKeyEntry secretEntry = (KeyStore.SecretKeyEntry) entry;
        return secretEntry.getSecretKey();
    }

    @Override
    @SuppressLint("WrongConstant")
    public KeyStore.ProtectionParameter createProtection(Date now) {
        // Import restrictions come from params: a purposes bit mask, one block mode and one
        // padding, with user authentication switched off.
        KeyProtection.Builder builder = new KeyProtection.Builder(params.getPurposes());
        return builder
                .setBlockModes(params.getBlockMode())
                .setEncryptionPaddings(params.getEncryptionPadding())
                .setUserAuthenticationRequired(false)
                .setUserAuthenticationValidityDurationSeconds(Integer.MAX_VALUE)
                .build();
    }

    public KeyInfo getKeyInfo() throws KeyOperationException {
        // getKey runs first, so a missing or invalidated key fails here before any KeyInfo lookup.
        Key key = getKey();
        KeyInfo result = readKeyInfo((SecretKey) key);
        verifyKeyInfo(key, result);
        return result;
    }

    @Override
    public KeyStore.Entry generateEntry(Date now) {
        // The key length in bytes comes from params, which is 16 bytes for the factory's
        // parameters.
        byte[] encodedKey = new byte[this.params.getKeySize()];
        new SecureRandom().nextBytes(encodedKey);
        // getAlias() supplies the algorithm name here, because SecretKeyParams returns its third
        // constructor argument from it.
        SecretKey key = new SecretKeySpec(encodedKey, params.getAlias());
        return new KeyStore.SecretKeyEntry(key);
    }

    public final KeyInfo readKeyInfo(SecretKey key) throws KeyOperationException {
        try {
            // The factory is requested for the key's own algorithm from the store's provider; an
            // unreadable spec is reported as -7778, and a missing algorithm or provider as -7773.
            SecretKeyFactory factory = SecretKeyFactory.getInstance(key.getAlgorithm(), TextDecoder.decode("1856C078EADF6AF450548C2D971CE2"));
            return (KeyInfo) factory.getKeySpec(key, KeyInfo.class);
        } catch (InvalidKeySpecException e) {
            throw super.newKeyError(e);
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw super.newGeneralError(e);
        }

    }

    @Override
    public void initCipher(Key key) throws NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException {
        // Initialization alone is the test; no data is encrypted, and the cipher is discarded.
        Cipher.getInstance(TextDecoder.decode("18D696A67082E5FA3DE1690CD0E8516359")).init(Cipher.ENCRYPT_MODE, key);
    }


    public final void verifyKeyInfo(Key key, KeyInfo keyInfo) throws KeyOperationException {
        int keyInfoPurposes = keyInfo.getPurposes();
        // KeyInfo reports bits, so 128 becomes 16 to compare with the byte size in params.
        int keySize = keyInfo.getKeySize() / 8;
        String keyAlgorithm = key.getAlgorithm();
        // Any one mismatch, such as an entry stored with other purposes, throws -7779 just like a
        // permanently invalidated key.
        if (keyInfoPurposes != params.getPurposes() ||
                keySize != params.getKeySize() ||
                !params.getAlias().equals(keyAlgorithm)) {
            throw new KeyOperationException(-7779, null);
        }
    }

    @Override
    public Class<? extends KeyStore.Entry> getEntryClass() {
        return KeyStore.SecretKeyEntry.class;
    }

    @Override
    public boolean isInsideSecureHardware() throws KeyOperationException {
        KeyInfo keyInfo = getKeyInfo();
        return keyInfo.isInsideSecureHardware();
    }

    /**
     * Adds cipher settings to AliasPair: the first constructor argument is the entry name, and the
     * third is what getAlias() returns. keySize must be a positive byte count; the other values
     * are stored unchecked.
     */
    public static class SecretKeyParams extends AliasPair {

        public final int keySize;
        public final int purposes;
        public final String blockMode;
        public final String encryptionPadding;


        public SecretKeyParams(String alias, int keySize, String keyAlias, int purposes, String blockMode, String encryptionPadding) {
            super(alias, keyAlias);
            if (keySize <= 0)
                throw new IllegalArgumentException(TextDecoder.decode("35F6ABEE47A886A512FC580094E14D7E4A33208EBC1295199B3A7B3F7DADDA9B37B3F5"));
            this.keySize = keySize;
            this.purposes = purposes;
            this.blockMode = blockMode;
            this.encryptionPadding = encryptionPadding;
        }

        public String getBlockMode() {
            return blockMode;
        }

        public int getPurposes() {
            return purposes;
        }

        public int getKeySize() {
            return keySize;
        }

        public String getEncryptionPadding() {
            return encryptionPadding;
        }
    }
}
