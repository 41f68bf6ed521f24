/*
 * Supplies the per-key protection for cached keys committed to the Android keystore. The key's
 * algorithm picks the digest, SHA-256 for HmacSHA256 and SHA-512 for HmacSHA512, and the entry is
 * limited to signing with user authentication required. Any other algorithm throws
 * IllegalArgumentException during commit, before that key is stored.
 */
package keystore.wrapper;

import android.security.keystore.KeyProperties;
import android.security.keystore.KeyProtection;

import java.security.KeyStore;

import javax.crypto.SecretKey;

class HmacKeyProtection extends CachedKeyStorage {

    @Override
    protected KeyStore.ProtectionParameter createProtectionParameter(SecretKey secretKey) {
        String digest;
        switch (secretKey.getAlgorithm()) {
            case "HmacSHA256":
                digest = KeyProperties.DIGEST_SHA256;
                break;
            case "HmacSHA512":
                digest = KeyProperties.DIGEST_SHA512;
                break;
            default:
                throw new IllegalArgumentException("Unsupported hmac algorithm: " +
                        secretKey.getAlgorithm());
        }
        return new KeyProtection.Builder(KeyProperties.PURPOSE_SIGN)
                .setDigests(digest)
                .setUserAuthenticationRequired(true)
                .build();
    }

    HmacKeyProtection(SymmetricKeyStorage fallback, KeyNameMapper aliasMapper, KeyStore keyStore) {
        super(fallback, aliasMapper, keyStore);
    }

}
