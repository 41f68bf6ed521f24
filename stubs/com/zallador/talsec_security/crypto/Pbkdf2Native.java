/*
 * Stand-in for the native PBKDF2 of the Talsec security library (libtalsec), which is not
 * available here. It derives the key with javax.crypto's PBKDF2 instead of native code.
 */
package com.zallador.talsec_security.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Pbkdf2Native {

    private Pbkdf2Native() {
    }

    /**
     * PBKDF2 (RFC 8018) of the key bytes over the salt.
     *
     * @param key        password bytes (any bytes, not only characters)
     * @param salt       salt
     * @param iterations iteration count
     * @param keyLength  derived key length in bytes
     * @param fn         pseudo-random function: 1 HMAC-SHA256, 2 HMAC-SHA512, otherwise HMAC-SHA1
     * @return the derived key of keyLength bytes
     */
    public static byte[] pbkdf2(byte[] key, byte[] salt, int iterations, int keyLength, int fn) {
        String algorithm = fn == 1 ? "HmacSHA256" : fn == 2 ? "HmacSHA512" : "HmacSHA1";
        try {
            Mac mac = Mac.getInstance(algorithm);
            // PBEKeySpec takes chars only, so the HMAC rounds are done here over the raw bytes.
            mac.init(key.length == 0 ? new EmptyKey(algorithm) : new SecretKeySpec(key, algorithm));
            int hashLength = mac.getMacLength();
            byte[] result = new byte[keyLength];
            int blocks = (keyLength + hashLength - 1) / hashLength;
            for (int block = 1; block <= blocks; block++) {
                mac.update(salt);
                mac.update(new byte[]{(byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block});
                byte[] u = mac.doFinal();
                byte[] t = u.clone();
                for (int i = 1; i < iterations; i++) {
                    u = mac.doFinal(u);
                    for (int j = 0; j < t.length; j++) {
                        t[j] ^= u[j];
                    }
                }
                int offset = (block - 1) * hashLength;
                System.arraycopy(t, 0, result, offset, Math.min(hashLength, keyLength - offset));
            }
            return result;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("PBKDF2 failed", e);
        }
    }

    /** HMAC key of zero length, which SecretKeySpec refuses. */
    private static final class EmptyKey implements javax.crypto.SecretKey {
        private final String algorithm;

        EmptyKey(String algorithm) {
            this.algorithm = algorithm;
        }

        @Override
        public String getAlgorithm() {
            return algorithm;
        }

        @Override
        public String getFormat() {
            return "RAW";
        }

        @Override
        public byte[] getEncoded() {
            return new byte[0];
        }
    }
}
