/*
 * Builds RSA key pairs inside the AndroidKeyStore provider on API level M and later. The base
 * class supplies the alias, key size, subject, serial number and validity dates.
 * createAlgorithmSpec turns these into a KeyGenParameterSpec, and the base class initializes the
 * generator from createKeyPairGenerator with that spec.
 */
package app.secure;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;

@TargetApi(Build.VERSION_CODES.M)
public class AndroidKeyGenerator extends KeyPairGeneratorBase {


    @Override
    AlgorithmParameterSpec createAlgorithmSpec(KeySpecParams params) {
        KeyGenParameterSpec spec;

        // The key may encrypt, decrypt, sign and verify. It allows PKCS#1 or OAEP encryption
        // padding, PKCS#1 or PSS signature padding, and the digests NONE, SHA-256 or SHA-512. The
        // public exponent is F4, which is 65537.
        spec = new KeyGenParameterSpec.Builder(params.getAlias(),
                KeyProperties.PURPOSE_ENCRYPT |
                        KeyProperties.PURPOSE_DECRYPT |
                        KeyProperties.PURPOSE_SIGN |
                        KeyProperties.PURPOSE_VERIFY)
                .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(params.getKeySize(), RSAKeyGenParameterSpec.F4))
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1,
                        KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1, KeyProperties.SIGNATURE_PADDING_RSA_PSS)
                .setDigests(KeyProperties.DIGEST_NONE, KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                .setCertificateNotBefore(params.getNotBefore())
                .setCertificateNotAfter(params.getNotAfter())
                .setCertificateSerialNumber(params.getSerialNumber())
                .setCertificateSubject(params.getSubject())
                .build();

        return spec;
    }

    @Override
    public boolean isHardwareBacked() {
        // Always returns true. SingleKeyStoreWrapper reads this and, because the provider already
        // holds the generated pair, does not store it a second time.
        return true;
    }

    @Override
    KeyPairGenerator createKeyPairGenerator() throws NoSuchAlgorithmException, NoSuchProviderException {
        return KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
    }
}
