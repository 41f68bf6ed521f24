/*
 * Generates RSA key pairs in software through the JCA provider chosen for "RSA". It reuses the
 * base class flow but ignores the alias-based parameters: the spec carries only a 2048-bit size
 * and exponent F4. Generation uses that size with a new SecureRandom. Because isHardwareBacked
 * returns false, SingleKeyStoreWrapper stores the resulting pair itself.
 */
package app.secure;

import android.security.keystore.KeyProperties;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;

public class RsaKeyPairGenerator extends KeyPairGeneratorBase {

    @Override
    KeyPair generateKeyPairFromSpec(AlgorithmParameterSpec spec) throws NoSuchAlgorithmException {
        // Any other spec type, such as a KeyGenParameterSpec, is rejected with
        // IllegalArgumentException, and the base class does not convert that exception.
        if (spec instanceof RSAKeyGenParameterSpec) {
            KeyPairGenerator generator = createKeyPairGenerator();
            RSAKeyGenParameterSpec rsaSpec = (RSAKeyGenParameterSpec) spec;

            // Only the key size is taken from the spec. The exponent is not passed to initialize,
            // so the provider's default exponent applies.
            generator.initialize(rsaSpec.getKeysize(), new SecureRandom());
            return generator.generateKeyPair();
        } else {
            throw new IllegalArgumentException("Unsupported AlgorithmParameterSpec type passed.");
        }
    }

    @Override
    public boolean isHardwareBacked() {
        return false;
    }

    @Override
    AlgorithmParameterSpec createAlgorithmSpec(KeySpecParams params) {
        return new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4);
    }

    @Override
    KeyPairGenerator createKeyPairGenerator() throws NoSuchAlgorithmException {
        return KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA);
    }
}
