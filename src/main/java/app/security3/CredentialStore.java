package app.security3;

import app.security.StorageException;
import app.security2.AuthenticationMethod;

import android.content.Context;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.crypto.SecretKey;
import javax.net.ssl.KeyManager;

import auth.CmPinAuthentication;
import app.crypto.CryptoConfig;
import app.crypto.CryptoException;

/**
 * Interface for accessing authentication keys related to the device.
 *
 */
public interface CredentialStore {

    /**
     * Cryptographic params stored in the credential store.
     *
     * @return crypto params.
     */
    CryptoConfig getCryptoParams();

    /**
     * Confidentiality keys.
     *
     * @return pair of private and public key.
     * @throws app.security.MissingKeyException if the keys are missing
     * @throws StorageException         in case of storage error
     */
    KeyPair getKeyPair() throws StorageException;

    /**
     * Needs the stored salt, the PIN-protected secret and a non-zero length, and throws if any of
     * them is missing.
     */
    byte[] encryptWithPassword(CmPinAuthentication pin) throws CryptoException, StorageException;

    /**
     * Needs both the stored HMAC key and the PIN-protected secret; if either is absent, it fails.
     */
    SecretKey deriveHmacKey(CmPinAuthentication pin) throws StorageException, CryptoException;

    /**
     * Throws rather than returning null when no fingerprint key is stored.
     */
    SecretKey getFingerprintKey() throws StorageException;

    /**
     * The modality is stored by enum constant name, so renaming an AuthenticationMethod constant
     * makes stored values unreadable.
     */
    AuthenticationMethod getFingerprintModality() throws StorageException;

    /**
     * Authentication certificate.
     *
     * @return certificate
     * @throws app.security.MissingKeyException if certificate is missing
     * @throws StorageException             in case of storage error
     */
    Certificate getCertificate() throws StorageException;

    /**
     * Instance id related to the certificate.
     *
     * @return instance id
     * @throws app.security.MissingKeyException if instance id is missing
     * @throws StorageException                 in case of storage error
     */
    String getInstanceId() throws StorageException;

    /**
     * This is the salt used with the PIN to derive the key that protects the password secret.
     */
    byte[] getSalt() throws StorageException;

    /**
     * Gets the stored secret key used for HMAC.
     *
     * @param algorithm HMAC algorithm
     * @return secret key
     * @throws CryptoException
     * @throws StorageException
     */
    SecretKey getHmacKey(CredentialStore.HmacAlgorithm algorithm) throws CryptoException, StorageException;

    /**
     * Key managers with certificates.
     *
     * @return key managers
     * @throws StorageException
     */
    KeyManager[] getKeyManagers() throws StorageException;

    /**
     * Return state is state of key material stored in the keychain used for fingerprint authentication.
     *
     * @return state
     * @throws StorageException in case of storage error
     */
    boolean hasFingerprintSecret() throws StorageException;

    /**
     * Whether a fingerprint modality is stored.
     *
     * @return state
     */
    boolean hasFingerprintModality();

    /**
     * Each constant carries the algorithm name as used by javax.crypto.Mac.
     */
    enum HmacAlgorithm {

        HMAC_SHA_256("HmacSHA256"),
        HMAC_SHA_512("HmacSHA512");

        private final String algorithm;

        HmacAlgorithm(String algorithm) {
            this.algorithm = algorithm;
        }

        /**
         * The match is exact and case-sensitive. A null argument throws NullPointerException from
         * the switch.
         */
        public static HmacAlgorithm fromAlgorithm(String algorithm) {
            switch(algorithm) {
                case "HmacSHA256":
                    return HmacAlgorithm.HMAC_SHA_256;
                case "HmacSHA512":
                    return HmacAlgorithm.HMAC_SHA_512;
            }
            // Reached only when no case matched; any unlisted name fails here instead of returning
            // null.
            throw new AssertionError("Unknown value for enum");
        }

        public String getAlgorithm() {
            return algorithm;
        }
    }

    /**
     * Write access to encryption and authentication keys and related settings.
     */
    interface KeystoreOperations extends CredentialStore {

        boolean hasValidTemporaryKey() throws StorageException;

        KeyPair generateTemporaryKeyPair(Context context) throws StorageException, CryptoException;

        /** Updates the certificate of the temporary authentication keys */
        void updateTemporaryCertificate(Certificate cert) throws StorageException;

        /** Reset key material */
        void resetKeys();

        boolean hasPersistentKey() throws StorageException;

        void commitChanges() throws StorageException;

        void setKeyAlias(String keyAlias);

        void deleteTemporaryKeys() throws StorageException;

        void setInstanceId(String instanceId);

        boolean hasTemporaryKey() throws StorageException;

        void storeEncryptedSecret(byte[] bytes) throws StorageException, CryptoException;

        void clearInstanceId();

        void setSecretKey(SecretKey secretKey) throws StorageException;

        void clearSecret();

        void setKeyStore(KeyStore keyStore) throws StorageException;

        void setFingerprintModality(AuthenticationMethod authenticationMethod) throws StorageException;

        KeyPair generatePersistentKeyPair(Context context) throws StorageException, CryptoException;

        void clearEncryptedSecret() throws StorageException;

        boolean hasValidPersistentKey() throws StorageException;

        void clearFingerprintSecret() throws StorageException;

        void clearTemporaryData();

        /**
         * The secret bytes become a key under the configured key algorithm, and authMethod is kept
         * by its name.
         */
        void storeFingerprintSecret(final byte[] secret, AuthenticationMethod authMethod) throws StorageException;

        void setCryptoParams(CryptoConfig paramsBackup);

        void clearPasswordData();

        void clearFingerprintKeyId();

        /**
         * The salt that is finally stored may differ from the one passed in, depending on the
         * crypto config.
         */
        void storePasswordSecret(byte[] secret, CmPinAuthentication pin, byte[] salt) throws CryptoException, StorageException;
    }
}
