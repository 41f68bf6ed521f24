/*
 * Base checked exception that pairs a message and an optional cause with an integer error code,
 * which is readable through the public final field or getErrorCode.
 */
package keystore.error;

public class StoreException extends Exception {

    public final int errorCode;

    public StoreException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public StoreException(int errorCode, String message, Throwable exception) {
        super(message, exception);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
