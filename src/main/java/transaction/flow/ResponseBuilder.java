/*
 * Turns a payload and callback into a short one-time password with an expiry. The payload is
 * hashed together with the key-material status, then signed by an Authenticator over the shared
 * credential store. The signature is truncated to the algorithm's digit count, and the expiry is
 * set to the end of the current time step. The algorithm, and so the digit count and period,
 * depend on whether the callback is a fingerprint callback.
 */
package transaction.flow;

import android.content.Context;

import app.account.Account;
import app.crypto2.AlgorithmUtils;
import app.crypto2.Hotp;
import auth.AuthCallback;
import auth.FingerprintAuthentication;
import app.core.CmsdkCore;
import app.crypto.CryptoConfig;
import app.crypto.CryptoException;
import app.crypto.CryptoRegistry;
import app.hash.TripleInputHash;
import app.otp.OneTimePassword;
import app.security.StorageException;
import app.security2.LoggingComponent;
import app.security3.CredentialStore;

import java.util.Date;

public class ResponseBuilder extends LoggingComponent {

  static class ExpiryCalculator {

    // Rounds the time (in seconds) up to the next multiple of the period.
    Date roundUpToPeriod(final long signatureCreationTime, final int period) {
      // Integer division drops the milliseconds. For example, 1,000,045,000 ms with a period of 30
      // gives 1,000,045 s, remainder 25, so the expiry is 1,000,050 s. A time already on a
      // boundary moves a full period ahead, and a period of 0 throws ArithmeticException.
      final long authenticationExpiry = (signatureCreationTime / 1000L) +
          (period - (signatureCreationTime / 1000L) % period);
      return new Date(authenticationExpiry * 1000L);
    }
  }

  private final TripleInputHash cryptoProvider;

  private final Authenticator authenticator;

  private final CredentialStore deviceKeys;

  private final ExpiryCalculator expiryCalculator;

  public ResponseBuilder(final Context context, final Account session)
      throws StorageException {
    this.deviceKeys = ActivationFactory.createStorageFor(context, session);
    this.authenticator = new Authenticator(this.deviceKeys);
    // The hasher is chosen once, from the crypto parameters read at construction.
    this.cryptoProvider = CryptoRegistry.hasherFor(this.deviceKeys.getCryptoParams());
    this.expiryCalculator = new ExpiryCalculator();
  }

  public OneTimePassword createResponse(final byte[] payload,
      final AuthCallback authCallback, long requestMillis)
      throws CryptoException, StorageException {
    checkPayload(payload);
    CryptoConfig cryptoConfig = this.deviceKeys.getCryptoParams();
    boolean biometricAuth = authCallback instanceof FingerprintAuthentication;
    String algorithm = cryptoConfig.algorithmName(biometricAuth);
    int period = AlgorithmUtils.getTimeStepSeconds(algorithm);
    int digits = AlgorithmUtils.getDigits(algorithm);

    byte[] signature = authenticate(payload, authCallback, requestMillis);

    String otp = Hotp.truncate(signature, digits);
    Date expiration = this.expiryCalculator.roundUpToPeriod(requestMillis, period);
    return new OneTimePassword(otp, expiration);
  }

  private void checkPayload(byte[] payload) {
  }

  public byte[] authenticate(byte[] payload, final AuthCallback authCallback,
      long requestMillis) throws StorageException, CryptoException {
    // The lock type is set from the callback's method before the key-material status is read for
    // the hash.
    CmsdkCore.getKeyMaterial().setLockType(authCallback.getMethod());
    byte[] overtakenPayload = null;
    // A null payload skips hashing and reaches the authenticator as null.
    if (payload != null) {
      overtakenPayload = this.cryptoProvider.hashThreeParts(payload, null,
          CmsdkCore.getKeyMaterial().getStatus());
    }
    return authenticator.authenticate(authCallback, overtakenPayload, requestMillis);
  }

}
