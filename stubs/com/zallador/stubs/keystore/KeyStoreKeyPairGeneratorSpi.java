/*
 * Stand-in for the Android key store provider: the KeyPairGenerator services (RSA, EC). Takes a
 * KeyGenParameterSpec, generates a software key pair with the platform's default provider, makes
 * the self-signed certificate the spec describes, and stores both under the spec's alias in the
 * software key store.
 */
package com.zallador.stubs.keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

public abstract class KeyStoreKeyPairGeneratorSpi extends KeyPairGeneratorSpi {

    public static final class Rsa extends KeyStoreKeyPairGeneratorSpi {
        public Rsa() {
            super("RSA", "SHA256withRSA", 2048);
        }
    }

    public static final class Ec extends KeyStoreKeyPairGeneratorSpi {
        public Ec() {
            super("EC", "SHA256withECDSA", 256);
        }
    }

    private final String algorithm;
    private final String signatureAlgorithm;
    private final int defaultKeySize;
    private KeyGenParameterSpec spec;
    private SecureRandom random;

    KeyStoreKeyPairGeneratorSpi(String algorithm, String signatureAlgorithm, int defaultKeySize) {
        this.algorithm = algorithm;
        this.signatureAlgorithm = signatureAlgorithm;
        this.defaultKeySize = defaultKeySize;
    }

    @Override
    public void initialize(int keysize, SecureRandom random) {
        throw new IllegalArgumentException(KeyStoreKeyGeneratorSpi.SPEC_REQUIRED);
    }

    @Override
    public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
        this.spec = KeyStoreKeyGeneratorSpi.keyGenSpec(params);
        this.random = random;
    }

    @Override
    public KeyPair generateKeyPair() {
        if (spec == null) {
            throw new IllegalStateException("Not initialized");
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
            AlgorithmParameterSpec keySpec = spec.getAlgorithmParameterSpec();
            int keySize = spec.getKeySize() > 0 ? spec.getKeySize() : defaultKeySize;
            SecureRandom rnd = random != null ? random : new SecureRandom();
            if (keySpec instanceof RSAKeyGenParameterSpec || keySpec instanceof ECGenParameterSpec) {
                generator.initialize(keySpec, rnd);
            } else {
                generator.initialize(keySize, rnd);
            }
            KeyPair keyPair = generator.generateKeyPair();
            X500Principal subject = spec.getCertificateSubject();
            BigInteger serial = spec.getCertificateSerialNumber();
            Date notBefore = spec.getCertificateNotBefore();
            Date notAfter = spec.getCertificateNotAfter();
            Certificate certificate = SelfSignedCertificate.create(keyPair, signatureAlgorithm,
                    subject, serial, notBefore, notAfter);
            SoftwareKeyStoreSpi.put(spec.getKeystoreAlias(), keyPair.getPrivate(), new Certificate[]{certificate});
            return keyPair;
        } catch (GeneralSecurityException e) {
            throw new ProviderException("Failed to generate key pair", e);
        }
    }
}
