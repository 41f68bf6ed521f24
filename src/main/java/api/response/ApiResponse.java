package api.response;

import org.json.JSONObject;

/**
 * A server response exposing its HTTP status and error details as JSON.
 */
public interface ApiResponse extends ErrorInfo {
    int getHttpCode();
    JSONObject getErrorData();
}
