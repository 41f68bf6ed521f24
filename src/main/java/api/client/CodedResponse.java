package api.client;

import api.response.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the HTTP status to the result code and message parsed from the body.
 */
public abstract class CodedResponse extends ResultInfo implements ApiResponse {
    private int httpCode;

    public CodedResponse(JSONObject json, int httpCode) throws JSONException {
        super(json);
        this.httpCode = httpCode;
    }

    @Override
    public int getHttpCode() {
        return httpCode;
    }
}
