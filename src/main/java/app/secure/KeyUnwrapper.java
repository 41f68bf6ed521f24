/*
 * Wraps and unwraps secrets with the provider from CryptoConfig. It supports hybrid encryption
 * under an RSA-style key pair plus an AES key derived from the PIN, and plain RSA wrapping.
 */
package app.secure;

import app.security.StorageException;

import auth.CmPinAuthentication;

import security.biometric.TalsecBridge;

import app.crypto.CryptoConfig;
import app.crypto.CryptoException;
import app.crypto.CryptoRegistry;

import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class KeyUnwrapper {

    private final CryptoConfig provider;

    public KeyUnwrapper(CryptoConfig provider) {
        this.provider = provider;
    }

    /**
     * encryptedKey is passed as the salt and the method's secret as the derivation input. The key
     * is derived before the secret is handed to TalsecBridge.submitData.
     */
    private SecretKey unwrapKey(CmPinAuthentication method, byte[] encryptedKey) throws CryptoException {
        byte[] kek = method.getPinBytes();
        SecretKey key = deriveKey(encryptedKey, kek);
        TalsecBridge.submitData(kek);
        return key;
    }

    private byte[] decryptWithKey(PrivateKey key, SecretKey kek, byte[] encryptedData, int type) throws CryptoException {
        return CryptoRegistry.hybridEncryptor(this.provider)
                .unwrap(key, kek, encryptedData, type);
    }

    /**
     * Hashes input and salt together with the registry's key derivation, passing addParity to it,
     * and uses the resulting bytes as an AES key. deriveKey always passes false.
     */
    public SecretKey deriveAesKey(byte[] salt, byte[] input, boolean addParity) throws CryptoException {
        byte[] key = CryptoRegistry.keyDerivation(this.provider, addParity).hashTwoParts(input, salt);
        return new SecretKeySpec(key, "AES");
    }

    /**
     * Derives the key-encryption key from the method's PIN and encryptedKey. The hybrid encryptor
     * then unwraps encryptedData with the private key, and type is passed through unchanged.
     */
    public byte[] decryptSecret(PrivateKey key, CmPinAuthentication method, byte[] encryptedKey, byte[] encryptedData, int type) throws CryptoException, StorageException {
        SecretKey kek = unwrapKey(method, encryptedKey);
        return decryptWithKey(key, kek, encryptedData, type);
    }

    /**
     * The RSA path uses no secret key and passes -1 as the type.
     */
    public byte[] decryptRsa(PrivateKey key, byte[] data) throws CryptoException {
        return CryptoRegistry.rsaEncryptor(this.provider)
                .unwrap(key, null, data, -1);
    }

    /**
     * Counterpart of decryptWithKey in the wrapping direction; here the caller supplies the kek
     * itself.
     */
    byte[] encryptWithKey(PublicKey key, SecretKey kek, byte[] data) throws CryptoException {
        return CryptoRegistry.hybridEncryptor(this.provider)
                .wrap(key, kek, data);
    }

    public byte[] encryptRsa(PublicKey key, byte[] data) throws CryptoException {
        return CryptoRegistry.rsaEncryptor(this.provider)
                .wrap(key, null, data);
    }

    public SecretKey deriveKey(byte[] salt, byte[] input) throws CryptoException {
        return deriveAesKey(salt, input, false);
    }
}
