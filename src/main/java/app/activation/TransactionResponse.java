package app.activation;

import android.util.Base64;

import com.zallador.casemobilesdk.object.CMTransaction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A successful answer of the identity server (result code 0). Besides the protocol fields, the
 * body may carry a "response" object with data meant for the app.
 */
public class TransactionResponse {

    protected final JSONObject body;

    public TransactionResponse(JSONObject body) {
        this.body = body;
    }

    /**
     * The "response" object of the answer, or null when there is none.
     */
    public JSONObject getJson() {
        return body.optJSONObject("response");
    }

    /**
     * Base64 (NO_WRAP) bytes under the key; null when the key is absent or null and not required.
     */
    protected static byte[] readBytes(JSONObject json, String key, boolean required) throws JSONException {
        if (json.isNull(key)) {
            if (required) {
                throw new JSONException("Missing value: " + key);
            }
            return null;
        }
        try {
            return Base64.decode(json.getString(key), Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new JSONException("Invalid Base64 value: " + key);
        }
    }

    /**
     * The transaction object under the key; null when the key is absent and not required.
     */
    protected static CMTransaction readTransaction(JSONObject json, String key, boolean required) throws JSONException {
        if (json.isNull(key)) {
            if (required) {
                throw new JSONException("Missing value: " + key);
            }
            return null;
        }
        try {
            return new CMTransaction(json.getJSONObject(key));
        } catch (IllegalArgumentException e) {
            throw new JSONException("Invalid transaction: " + e.getMessage());
        }
    }
}
