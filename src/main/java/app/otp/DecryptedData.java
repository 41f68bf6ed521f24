package app.otp;

import java.util.Arrays;

/**
 * Secrets split from a decrypted server response. A part the response does not carry is null.
 */
public class DecryptedData {

    private byte[] passwordSecret;
    private byte[] encryptedSecret;
    private byte[] fingerprintSecret;

    /**
     * @param passwordSecret    secret protected by the PIN
     * @param encryptedSecret   secret kept encrypted under the confidentiality key
     * @param fingerprintSecret secret of the biometric method
     */
    public DecryptedData(byte[] passwordSecret, byte[] encryptedSecret, byte[] fingerprintSecret) {
        this.passwordSecret = passwordSecret;
        this.encryptedSecret = encryptedSecret;
        this.fingerprintSecret = fingerprintSecret;
    }

    public byte[] getPasswordSecret() {
        return passwordSecret;
    }

    public byte[] getEncryptedSecret() {
        return encryptedSecret;
    }

    public byte[] getFingerprintSecret() {
        return fingerprintSecret;
    }

    /**
     * Overwrites the secrets with zeros and drops them.
     */
    public void clear() {
        wipe(passwordSecret);
        wipe(encryptedSecret);
        wipe(fingerprintSecret);
        passwordSecret = null;
        encryptedSecret = null;
        fingerprintSecret = null;
    }

    private static void wipe(byte[] data) {
        if (data != null) {
            Arrays.fill(data, (byte) 0);
        }
    }
}
