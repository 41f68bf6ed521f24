package auth;

import app.security2.AuthenticationMethod;

/**
 * Approval without user authentication; carries no secret, so it signs with the stored key as a
 * biometric approval does.
 */
public class NoAuth implements FingerprintAuthentication {

    @Override
    public AuthenticationMethod getMethod() {
        return AuthenticationMethod.NO_PIN;
    }
}
