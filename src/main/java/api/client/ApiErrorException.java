package api.client;

import api.response.ApiException2;
import api.response.ApiResponse;

import org.json.JSONObject;

public class ApiErrorException extends ApiException2 {
    private final int httpCode;
    private final JSONObject data;

    /**
     * Copies the code, message, HTTP status and error data from a single response.
     */
    public ApiErrorException(ApiResponse response) {
        super(response.getCode(), response.getMessage());
        this.httpCode = response.getHttpCode();
        this.data = response.getErrorData();
    }

    public JSONObject getData() {
        return data;
    }
}
