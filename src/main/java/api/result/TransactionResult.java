package api.result;

import api.request.ContextData;
import app.activation.TransactionResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to a transaction authorization: the data for the app ("response") and, for internal
 * transactions, the context data ("contextData").
 */
public class TransactionResult extends TransactionResponse {

    private final ContextData contextData;

    public TransactionResult(JSONObject body) throws JSONException {
        super(body);
        JSONObject contextJson = body.optJSONObject("contextData");
        this.contextData = contextJson == null ? null : new ContextData(contextJson);
    }

    /**
     * Null when the answer has no context data.
     */
    public ContextData getContextData() {
        return contextData;
    }

    /**
     * Null when the answer has no data for the app.
     */
    public JSONObject getResponse() {
        return getJson();
    }
}
