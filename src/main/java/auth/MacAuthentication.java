package auth;

import javax.crypto.Mac;

/**
 * Authentication that supplies an initialized Mac to sign with.
 */
public interface MacAuthentication extends AuthCallback {

    Mac getMac();
}
