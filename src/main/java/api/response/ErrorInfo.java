package api.response;

/**
 * Result code and message reported in a server response body.
 */
public interface ErrorInfo {
    /**
     * Error message (optionally) provided by the server.
     *
     * @return An error message.
     */
    String getMessage();

    /**
     * Error code provided by the server.
     */
    int getCode();
}
