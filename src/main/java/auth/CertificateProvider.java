package auth;

import androidx.biometric.BiometricPrompt;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;

import app.crypto.CryptoException;
import app.security.StorageException;
import app.security2.AuthenticationMethod;
import app.security3.CredentialStore;

/**
 * Biometric authentication that signs with a Mac over the biometric key. The Mac is initialized
 * at construction; for a key that needs user authentication it is unlocked through
 * {@link #getCryptoObject()} by a BiometricPrompt before use.
 */
public class CertificateProvider implements MacAuthentication {

    private final Mac mac;
    private final AuthenticationMethod method;

    /**
     * Signs with the given key under the given biometric method.
     */
    public CertificateProvider(SecretKey secretKey, AuthenticationMethod method) throws CryptoException {
        this.mac = initMac(secretKey);
        this.method = method;
    }

    /**
     * Signs with the stored biometric key and modality of the key provider. A key invalidated by
     * enrolment changes fails here with a CryptoException whose cause is the
     * KeyPermanentlyInvalidatedException.
     */
    public CertificateProvider(CredentialStore keyProvider) throws StorageException, CryptoException {
        this(keyProvider.getFingerprintKey(), keyProvider.getFingerprintModality());
    }

    private static Mac initMac(SecretKey secretKey) throws CryptoException {
        try {
            Mac mac = Mac.getInstance(secretKey.getAlgorithm());
            mac.init(secretKey);
            return mac;
        } catch (GeneralSecurityException e) {
            throw new CryptoException(-8884, "Error while initializing biometric key.", e);
        }
    }

    @Override
    public Mac getMac() {
        return mac;
    }

    public BiometricPrompt.CryptoObject getCryptoObject() {
        return new BiometricPrompt.CryptoObject(mac);
    }

    @Override
    public AuthenticationMethod getMethod() {
        return method;
    }
}
