package api.response;

/**
 * A failed HTTP call whose body is not the server's JSON envelope. The code is the HTTP status and
 * the message is the raw body.
 */
public class ApiException extends ApiException2 {
    public ApiException(int httpCode, String content) {
        super(httpCode, content);
    }
}
