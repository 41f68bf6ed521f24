package api.response;

import app.security2.SdkException;

public class ApiException2 extends SdkException {
    public ApiException2(int code, String message, Throwable cause) {
        super(code, message, cause);
    }

    /**
     * Use this constructor for failures that have no underlying cause.
     */
    public ApiException2(int code, String message) {
        this(code, message, null);
    }
}
