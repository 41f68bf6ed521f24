/*
 * StoreException subtype whose only constructor takes a cause along with the error code.
 */
package keystore.error;

public class StoreFailureException extends StoreException {

    public StoreFailureException(int errorCode, String message, Throwable exception) {
        super(errorCode, message, exception);
    }
}
