package auth;

import app.security2.AuthenticationMethod;

/**
 * PIN authentication. Holds the PIN as the bytes it was entered with (UTF-8); each caller gets its
 * own copy, which it may clear.
 */
public class CmPinAuthentication implements AuthCallback {

    private final byte[] pinBytes;

    public CmPinAuthentication(byte[] pinBytes) {
        this.pinBytes = pinBytes;
    }

    public byte[] getPinBytes() {
        return pinBytes.clone();
    }

    @Override
    public AuthenticationMethod getMethod() {
        return AuthenticationMethod.PIN;
    }
}
