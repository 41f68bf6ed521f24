/*
 * Stand-in for the Android key store provider: the KeyGenerator services (AES, HMAC). Takes a
 * KeyGenParameterSpec, generates a software secret key and stores it under the spec's alias in
 * the software key store.
 */
package com.zallador.stubs.keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public abstract class KeyStoreKeyGeneratorSpi extends KeyGeneratorSpi {

    public static final class Aes extends KeyStoreKeyGeneratorSpi {
        public Aes() {
            super("AES", 128);
        }
    }

    public static final class HmacSha1 extends KeyStoreKeyGeneratorSpi {
        public HmacSha1() {
            super("HmacSHA1", 160);
        }
    }

    public static final class HmacSha256 extends KeyStoreKeyGeneratorSpi {
        public HmacSha256() {
            super("HmacSHA256", 256);
        }
    }

    public static final class HmacSha512 extends KeyStoreKeyGeneratorSpi {
        public HmacSha512() {
            super("HmacSHA512", 512);
        }
    }

    private final String algorithm;
    private final int defaultKeySize;
    private KeyGenParameterSpec spec;
    private SecureRandom random;

    KeyStoreKeyGeneratorSpi(String algorithm, int defaultKeySize) {
        this.algorithm = algorithm;
        this.defaultKeySize = defaultKeySize;
    }

    static final String SPEC_REQUIRED = "A KeyGenParameterSpec is required to generate keys in the Android key store";

    /** The params as the KeyGenParameterSpec both generators take; anything else is refused. */
    static KeyGenParameterSpec keyGenSpec(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        if (!(params instanceof KeyGenParameterSpec)) {
            throw new InvalidAlgorithmParameterException("Unsupported params: " + params + ", expected KeyGenParameterSpec");
        }
        return (KeyGenParameterSpec) params;
    }

    @Override
    protected void engineInit(SecureRandom random) {
        throw new UnsupportedOperationException(SPEC_REQUIRED);
    }

    @Override
    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
        this.spec = keyGenSpec(params);
        this.random = random;
    }

    @Override
    protected void engineInit(int keysize, SecureRandom random) {
        throw new UnsupportedOperationException(SPEC_REQUIRED);
    }

    @Override
    protected SecretKey engineGenerateKey() {
        if (spec == null) {
            throw new IllegalStateException("Not initialized");
        }
        int keySize = spec.getKeySize() > 0 ? spec.getKeySize() : defaultKeySize;
        byte[] bytes = new byte[keySize / 8];
        (random != null ? random : new SecureRandom()).nextBytes(bytes);
        SecretKey key = new SecretKeySpec(bytes, algorithm);
        SoftwareKeyStoreSpi.put(spec.getKeystoreAlias(), key, null);
        return key;
    }
}
