/*
 * Exception for failed key-store key operations, carrying StoreException's numeric error code,
 * with or without a cause.
 */
package keystore.error;

public class KeyOperationException extends StoreException {
    public KeyOperationException(int errorCode, String message) {
        super(errorCode, message);
    }

    public KeyOperationException(int errorCode, String message, Throwable exception) {
        super(errorCode, message, exception);
    }
}
