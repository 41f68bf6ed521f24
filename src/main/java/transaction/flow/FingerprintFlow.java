/*
 * Enrolls or clears biometric sign-in on top of a TransactionFlow. registerFingerprint resolves
 * BIOMETRICS to the device's concrete type and resets the flow. It then begins a "registerSecret"
 * registration with the session's existing key pair and decrypts the returned data. Finally it
 * stores the fingerprint secret, builds a key from it, and completes authorization as "authorize"
 * with a CertificateProvider around that key. clearFingerprint and enrollFingerprint change the
 * session's fingerprint data directly.
 */
package transaction.flow;

import api.response.ApiException2;

import auth.CertificateProvider;
import auth.CmPinAuthentication;
import app.crypto.CryptoException;
import app.otp.DecryptedData;
import app.security.StorageException;
import app.security2.AuthenticationMethod;
import app.security2.SdkException;
import app.security3.CredentialStore;

import security.biometric.BiometricChecker;

import java.security.Key;
import java.security.KeyPair;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class FingerprintFlow
{
    /**
     * Biometric checker, used only to resolve BIOMETRICS to a concrete type.
     */
    private final BiometricChecker storage;
    private final TransactionFlow pinFlowControl;

    public FingerprintFlow(BiometricChecker storage, TransactionFlow pinFlowControl)
    {
        this.storage = storage;
        this.pinFlowControl = pinFlowControl;
    }

    /**
     * Stores the raw fingerprint secret first, then builds a key from the same raw bytes using the
     * algorithm of the session's fingerprint key. SecretKeySpec copies the bytes, so the key stays
     * usable after the entry is cleared.
     */
    private SecretKey deriveSecretKey(DecryptedData entry, AuthenticationMethod authMethod) throws StorageException
    {
        byte[] rawSecret = entry.getFingerprintSecret();
        pinFlowControl.getDeviceState().storeFingerprintSecret(rawSecret, authMethod);
        Key devKey = pinFlowControl.getDeviceState().getFingerprintKey();
        return new SecretKeySpec(rawSecret, devKey.getAlgorithm());
    }

    private void authorizeKey(SecretKey secretKey, AuthenticationMethod authMethod) throws StorageException, CryptoException, ApiException2
    {
        CertificateProvider auth = new CertificateProvider(secretKey, authMethod);
        pinFlowControl.completeAuthorization(auth, "authorize");
    }

    private void registerSecret(CmPinAuthentication cmPinAuth, AuthenticationMethod authMethod) throws StorageException, ApiException2, CryptoException
    {
        pinFlowControl.reset();
        pinFlowControl.beginRegistration(cmPinAuth, "registerSecret", getKeyPair(), authMethod);
    }

    private SecretKey loadSecretKey(AuthenticationMethod lastMethod)
            throws CryptoException, StorageException
    {
        DecryptedData entry = pinFlowControl.decrypt();
        SecretKey secretKey = deriveSecretKey(entry, lastMethod);
        entry.clear();
        return secretKey;
    }

    /**
     * Clearing and enrolling both commit the changes after updating the fingerprint data.
     */
    public void clearFingerprint() throws StorageException
    {
        CredentialStore.KeystoreOperations storage = pinFlowControl.getDeviceState();
        storage.clearFingerprintSecret();
        storage.commitChanges();
    }

    public void enrollFingerprint(AuthenticationMethod authMethod) throws StorageException
    {
        CredentialStore.KeystoreOperations storage = pinFlowControl.getDeviceState();
        storage.setFingerprintModality(authMethod);
        storage.commitChanges();
    }

    public void registerFingerprint(AuthenticationMethod authMethod, CmPinAuthentication cmPinAuth) throws SdkException
    {
        if (AuthenticationMethod.BIOMETRICS == authMethod)
        {
            AuthenticationMethod manager =
                    storage.getBiometricType();
            if (manager == null)
            {
                throw new SdkException(-4443,
                        "Attempt to determine biometry type has failed.");
            }
            authMethod = manager;
        }
        // Registration runs before decryption, and the derived key then feeds the authorization.
        registerSecret(cmPinAuth, authMethod);
        SecretKey secretKey = loadSecretKey(authMethod);
        authorizeKey(secretKey, authMethod);
    }

    public boolean isEnrolled() throws StorageException
    {
        // Reads from getDeviceKeys, not from getDeviceState like the other methods.
        return pinFlowControl.getDeviceKeys().hasFingerprintSecret();
    }

    private KeyPair getKeyPair() throws StorageException
    {
        // Uses the session's existing key pair, whereas ActivationPinFlow generates a new one.
        return pinFlowControl.getDeviceState().getKeyPair();
    }

}
