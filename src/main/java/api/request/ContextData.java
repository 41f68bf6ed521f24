package api.request;

import android.util.Base64;

import com.zallador.casemobilesdk.object.CMTransaction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Context data the server returns for an internal transaction: the follow-up transaction
 * ("transaction") and the wrapped key data for the client ("keyData", Base64). Either may be
 * missing, which reads as null.
 */
public class ContextData {

    private final CMTransaction transaction;
    private final byte[] keyData;

    public ContextData(JSONObject json) throws JSONException {
        JSONObject transactionJson = json.optJSONObject("transaction");
        try {
            this.transaction = transactionJson == null ? null : new CMTransaction(transactionJson);
            this.keyData = json.isNull("keyData") ? null : Base64.decode(json.getString("keyData"), Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new JSONException("Invalid context data: " + e.getMessage());
        }
    }

    public CMTransaction getTransaction() {
        return transaction;
    }

    public byte[] getKeyData() {
        return keyData;
    }
}
