package api.client;

import app.security2.JsonMerger;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorDataResponse extends CodedResponse {
    private JSONObject errorData;

    public ErrorDataResponse(int httpCode, JSONObject json) throws JSONException {
        super(json, httpCode);

        JSONObject result = json.getJSONObject("result");

        // Error data is the top-level body combined with result.errorSpecificData, without the
        // 'result' entry.
        JSONObject tmp = JsonMerger.merge(json, result.optJSONObject("errorSpecificData"));
        tmp.remove("result");

        this.errorData = tmp;
    }

    @Override
    public JSONObject getErrorData() {
        return this.errorData;
    }
}
