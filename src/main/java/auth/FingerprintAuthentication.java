package auth;

/**
 * Marks a biometric authentication that signs with the stored biometric HMAC key.
 */
public interface FingerprintAuthentication extends AuthCallback {
}
