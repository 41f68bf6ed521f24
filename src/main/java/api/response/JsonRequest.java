package api.response;

import app.log.Log2;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonRequest {
    /**
     * Returns null instead of throwing when fillJson fails, so callers must handle a null result.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            fillJson(json);
            return json;
        } catch (JSONException e) {
            Log2.logInfo("NETWORK:CMRequest", "Error while building json");
            Log2.error("NETWORK:CMRequest", e);
            return null;
        }
    }

    /**
     * Subclasses add their fields to the given empty object.
     */
    protected abstract void fillJson(JSONObject json) throws JSONException;

    @Override
    public String toString() {
        return String.valueOf(toJson());
    }
}
