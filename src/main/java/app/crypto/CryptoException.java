package app.crypto;

import app.security2.SdkException;

/**
 * Failure of a cryptographic operation; the code tells which (-8884 a failed operation, -8882 a
 * missing algorithm, -8886 an operation blocked on a rooted device, -8887 a key whose user is not
 * authenticated).
 */
public class CryptoException extends SdkException {

    public CryptoException(int code, String message) {
        super(code, message);
    }

    public CryptoException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }
}
