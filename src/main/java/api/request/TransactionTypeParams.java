package api.request;

import com.zallador.casemobilesdk.object.CMTransaction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type of internal transaction to initiate.
 */
public class TransactionTypeParams {

    private final CMTransaction.TransactionType type;

    public TransactionTypeParams(CMTransaction.TransactionType type) {
        this.type = type;
    }

    /**
     * Adds the type's numeric code as "type".
     */
    public void writeTo(JSONObject body) throws JSONException {
        body.put("type", type.getCode());
    }
}
