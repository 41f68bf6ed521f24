package app.security;

import app.security2.SdkException;

/**
 * This error is thrown when {@link ClientKeysStorage} tries to perform an operation which resulted an error.
 */
public class StorageException extends SdkException {

    /**
     * Codes used by ClientKeysStorage: -7778 for a missing key, -7773 for a missing algorithm,
     * -7772 for other keystore failures.
     */
    public StorageException(int code, String message) {
        super(code, message);
    }

    public StorageException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }
}
