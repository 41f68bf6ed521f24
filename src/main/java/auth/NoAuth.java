package auth;

import app.security2.AuthenticationMethod;

/**
 * Approval without user authentication; carries no secret.
 */
public class NoAuth implements AuthCallback {

    @Override
    public AuthenticationMethod getMethod() {
        return AuthenticationMethod.NO_PIN;
    }
}
