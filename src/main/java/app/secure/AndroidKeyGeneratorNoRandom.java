/*
 * Builds RSA key pairs in the AndroidKeyStore provider the same way as AndroidKeyGenerator, with
 * two differences. Padding NONE is also allowed for encryption, and the keystore's requirement for
 * randomized encryption is turned off. The spec goes to the base class, which initializes the
 * AndroidKeyStore generator with it and generates the pair inside the keystore.
 */
package app.secure;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;

public class AndroidKeyGeneratorNoRandom extends KeyPairGeneratorBase {

    @Override
    AlgorithmParameterSpec createAlgorithmSpec(KeySpecParams params) {
        KeyGenParameterSpec spec;

        // Raw RSA with padding NONE gives the same output for the same input. The keystore only
        // permits it for encryption because setRandomizedEncryptionRequired(false) is set further
        // down in this builder chain.
        spec = new KeyGenParameterSpec.Builder(params.getAlias(),
                KeyProperties.PURPOSE_ENCRYPT |
                        KeyProperties.PURPOSE_DECRYPT |
                        KeyProperties.PURPOSE_SIGN |
                        KeyProperties.PURPOSE_VERIFY)
                .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(params.getKeySize(), RSAKeyGenParameterSpec.F4))
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1,
                        KeyProperties.ENCRYPTION_PADDING_RSA_OAEP,
                        KeyProperties.ENCRYPTION_PADDING_NONE)
                .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1,
                        KeyProperties.SIGNATURE_PADDING_RSA_PSS)
                .setDigests(KeyProperties.DIGEST_NONE,
                        KeyProperties.DIGEST_SHA256,
                        KeyProperties.DIGEST_SHA512)
                .setCertificateNotBefore(params.getNotBefore())
                .setCertificateNotAfter(params.getNotAfter())
                .setCertificateSerialNumber(params.getSerialNumber())
                .setCertificateSubject(params.getSubject())
                .setRandomizedEncryptionRequired(false)
                .build();

        return spec;
    }

    @Override
    public boolean isHardwareBacked() {
        // Always returns true. A SingleKeyStoreWrapper using this source therefore leaves storage
        // of the pair to the AndroidKeyStore provider.
        return true;
    }

    @Override
    KeyPairGenerator createKeyPairGenerator() throws NoSuchAlgorithmException, NoSuchProviderException {
        return KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
    }
}
