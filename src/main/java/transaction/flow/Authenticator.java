/*
 * Produces an authentication response for a payload and request time using the device credential
 * store, choosing the signing path from the runtime type of the callback. PIN and fingerprint
 * callbacks are signed with an HMAC key from the store. PIN callbacks also add a
 * password-encrypted block, which may be AES-wrapped again. Certificate-provider callbacks are
 * treated as MAC callbacks and signed with the Mac they supply. Every path reads crypto parameters
 * from the same store on each call, so no signing state is kept between calls.
 */
package transaction.flow;

import java.security.ProviderException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;

import app.security.StorageException;
import app.security3.CredentialStore;
import app.signing.MacSignatureBuilder;
import app.signing.SignatureBuilder;

import auth.AuthCallback;
import auth.CertificateProvider;
import auth.CmPinAuthentication;
import auth.FingerprintAuthentication;
import auth.MacAuthentication;
import app.memory.SecureMemory;
import app.crypto.CryptoConfig;
import app.crypto.CryptoException;
import app.crypto.CryptoRegistry;
import app.crypto2.AesHelper;
import app.crypto2.AlgorithmUtils;

class Authenticator {

  /**
   * Source of the crypto parameters, salt, HMAC key and password-encrypted data for every signing
   * path. It is shared with whoever passed it in.
   */
  private final CredentialStore deviceKeys;

  public Authenticator(CredentialStore deviceKeys) {
    this.deviceKeys = deviceKeys;
  }

  private boolean isAuthenticationRequired(
      ProviderException ignoredException) {
    // Only the cause's message is compared, and it must match exactly. A ProviderException with no
    // cause, or with a differently worded cause, yields false and is rethrown unchanged by the
    // caller.
    Throwable cause = ignoredException.getCause();
    return cause != null && "Key user not authenticated".equals(cause.getMessage());
  }

  private byte[] getSignatureBytes(final AuthCallback authCallback)
      throws CryptoException, StorageException {
    // Only PIN callbacks contribute bytes. For a fingerprint callback this returns null, and the
    // signature is built from the key, payload and time alone.
    boolean isPinAuth = authCallback instanceof CmPinAuthentication;
    byte[] signatureBytes = null;
    if (isPinAuth) {
      CmPinAuthentication pinCallback = (CmPinAuthentication) authCallback;
      byte[] encryptionBlock = this.deviceKeys
          .encryptWithPassword(pinCallback);
      signatureBytes = this.applyKeyEncryption(pinCallback, encryptionBlock);
    }
    return signatureBytes;
  }

  private byte[] applyKeyEncryption(final CmPinAuthentication callback,
      byte[] encryptionBlock) throws CryptoException, StorageException {
    CryptoConfig cryptoConfig = this.deviceKeys.getCryptoParams();
    // Without the encrypted flag the password-encrypted block is returned as is. With it, a key
    // derived from the PIN and the store's salt wraps the block once more.
    if (cryptoConfig.isEncrypted()) {
      byte[] pinBytes = callback.getPinBytes();
      byte[] aesKey = CryptoRegistry.keyDerivation(cryptoConfig, false)
          .hashTwoParts(pinBytes, this.deviceKeys.getSalt());
      encryptionBlock = AesHelper.encrypt(aesKey, null, encryptionBlock);
      // The derived AES key is wiped right after use so it doesn't outlive this call.
      SecureMemory.clear(aesKey);
    }
    return encryptionBlock;
  }

  private byte[] signWithFingerprint(final MacAuthentication macAuthentication,
      final byte[] payload, final long requestMillis)
      throws CryptoException {
    try {
      return this.computeMac(macAuthentication, payload, requestMillis);
    } catch (ProviderException providerException) {
      // The key-not-authenticated case becomes CryptoException code -8887, with the provider
      // exception kept as the cause.
      if (this.isAuthenticationRequired(providerException)) {
        throw new CryptoException(-8887,
            "Error occurred while signing data using fingerprint " +
                "authentication", providerException);
      } else {
        throw providerException;
      }
    }
  }

  private byte[] signWithKey(final AuthCallback authCallback,
      final byte[] payload, final long requestMillis)
      throws CryptoException, StorageException {
    boolean isBiometricAuth = authCallback instanceof FingerprintAuthentication;

    CryptoConfig cryptoConfig = this.deviceKeys.getCryptoParams();
    // The flag picks the biometric or non-biometric algorithm variant, which in turn decides which
    // HMAC key is fetched.
    String algorithm = cryptoConfig.algorithmName(isBiometricAuth);
    String algorithmType = AlgorithmUtils.getHmacAlgorithm(algorithm);

    CredentialStore.HmacAlgorithm hmacAlgorithm = CredentialStore.HmacAlgorithm
      .fromAlgorithm(algorithmType);
    SecretKey hmacKey = this.deviceKeys.getHmacKey(hmacAlgorithm);

    byte[] signatureBytes = this.getSignatureBytes(authCallback);

    byte[] authResponse = new SignatureBuilder(algorithm)
        .sign(hmacKey, signatureBytes, payload, requestMillis);

    // Wiped after signing because it holds PIN-derived encrypted material.
    SecureMemory.clear(signatureBytes);

    return authResponse;
  }

  private byte[] computeMac(final MacAuthentication macAuthentication,
      final byte[] payload, final long requestMillis) {
    Mac mac = macAuthentication.getMac();
    // Always requests the biometric algorithm variant, whatever the callback.
    String algorithm = this.deviceKeys.getCryptoParams().algorithmName(true);
    MacSignatureBuilder signatureBuilder = new MacSignatureBuilder(algorithm, mac);
    return signatureBuilder.signMac(payload, requestMillis);
  }

  byte[] authenticate(final AuthCallback authCallback, final byte[] payload,
      final long requestMillis) throws CryptoException, StorageException {
    boolean isBiometricAuth = authCallback instanceof FingerprintAuthentication;
    boolean isSecretSignatureAuth = authCallback instanceof CmPinAuthentication;
    byte[] authResponse;
    // The order of checks matters: a fingerprint or PIN callback that is also a
    // CertificateProvider takes the key path. A CertificateProvider that isn't a MacAuthentication
    // fails the cast below with ClassCastException.
    if (isBiometricAuth || isSecretSignatureAuth) {
      authResponse = this.signWithKey(authCallback, payload, requestMillis);
    } else if (authCallback instanceof CertificateProvider) {
      authResponse = this.signWithFingerprint((MacAuthentication) authCallback, payload, requestMillis);
    } else {
      throw new AssertionError("Unknown type of authentication");
    }
    return authResponse;
  }

}
