/*
 * Checked exception that carries a numeric error code alongside its message; wrap turns any
 * exception into one with a fixed generic code and keeps the original as the cause.
 */
package app.security2;

/**
 * Checked SDK exception.
 */
public class SdkException extends Exception {
    private final int code;

    public SdkException(int code, String message) {
        super(message);
        this.code = code;
    }

    public SdkException(int code, String message, Throwable e) {
        super(message, e);
        this.code = code;
    }

    public static SdkException wrap(Exception e) {
        return new SdkException(
                -4443, "Ups! Something went wrong in SDK. Contact authors of library, describe the problem & politely ask them to resolve the issue.", e);
    }

    public int getCode() {
        return this.code;
    }
}
