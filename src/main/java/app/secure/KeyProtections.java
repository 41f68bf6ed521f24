/*
 * Builds Android Keystore protection parameters for imported keys: a decrypt-only entry for
 * encryption keys and sign-only HMAC entries, one of which needs user authentication. The digest
 * is chosen from the key's algorithm. The default, login and recovery entries all get the same
 * password protection.
 */
package app.secure;

import android.annotation.TargetApi;
import android.security.keystore.KeyProperties;
import android.security.keystore.KeyProtection;

import java.security.KeyStore;

import javax.crypto.SecretKey;

class KeyProtections {

    /**
     * Maps HmacSHA256 to SHA-256 and HmacSHA512 to SHA-512. Any other algorithm, such as HmacSHA1,
     * throws IllegalArgumentException out of authProtection and signingProtection.
     */
    @TargetApi(23)
    private String hmacDigest(SecretKey key) {
        switch (key.getAlgorithm()) {
            case "HmacSHA256":
                return KeyProperties.DIGEST_SHA256;
            case "HmacSHA512":
                return KeyProperties.DIGEST_SHA512;
            default:
                throw new IllegalArgumentException("Unsupported hmac algorithm: " + key.getAlgorithm());

        }
    }

    @TargetApi(23)
    KeyStore.ProtectionParameter encryptionProtection() {
        if (isDisabled()) {
            return null;
        }

        // Allows both padding options and four block modes, so the key can decrypt data produced
        // in any of them.
        return new KeyProtection.Builder(KeyProperties.PURPOSE_DECRYPT)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE, KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC, KeyProperties.BLOCK_MODE_CTR, KeyProperties.BLOCK_MODE_GCM, KeyProperties.BLOCK_MODE_ECB)
                .build();
    }

    @TargetApi(23)
    KeyStore.ProtectionParameter authProtection(SecretKey secret) {
        if (isDisabled()) {
            return null;
        }

        String digest = hmacDigest(secret);
        // Unlike signingProtection, signing with this key requires the user to have authenticated.
        return new KeyProtection.Builder(KeyProperties.PURPOSE_SIGN)
                .setDigests(digest)
                .setUserAuthenticationRequired(true)
                .build();
    }

    @TargetApi(23)
    KeyStore.ProtectionParameter signingProtection(SecretKey signingKey) {
        if (isDisabled()) {
            return null;
        }

        String digest = hmacDigest(signingKey);
        return new KeyProtection.Builder(KeyProperties.PURPOSE_SIGN).setDigests(digest).build();
    }

    private KeyStore.PasswordProtection passwordProtection() {
        return new KeyStore.PasswordProtection("".toCharArray());
    }

    private boolean isDisabled() {
        return false;
    }

    KeyStore.ProtectionParameter defaultProtection() {
        return passwordProtection();
    }

    KeyStore.ProtectionParameter loginProtection() {
        return passwordProtection();
    }

    KeyStore.ProtectionParameter recoveryProtection() {
        return passwordProtection();
    }

}
