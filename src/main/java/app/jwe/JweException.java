package app.jwe;

/**
 * A JWE could not be produced.
 */
public class JweException extends Exception {

    public JweException(String message, Throwable cause) {
        super(message, cause);
    }
}
