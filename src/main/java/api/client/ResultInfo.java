package api.client;

import api.response.ErrorInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResultInfo implements ErrorInfo {
    private final int code;
    private final String message;

    public ResultInfo(JSONObject json) throws JSONException {
        if (!isValid(json)) {
            throw new JSONException("Response JSON validation failed.");
        }

        // Throws JSONException if 'result' or its integer 'code' is missing. A missing 'message'
        // becomes an empty string.
        JSONObject result = json.getJSONObject("result");
        this.code = result.getInt("code");
        this.message = result.optString("message");
    }

    private boolean isValid(JSONObject json) {
        return true;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public int getCode() {
        return code;
    }
}
