package api.result;

import app.activation.TransactionResponse;

import com.zallador.casemobilesdk.object.CMTransaction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to the initiation of an internal transaction: the transaction and, optionally, the
 * server's JWE encryption key ("encryptionKey", an RSA JSON Web Key).
 */
public class InitiateResult extends TransactionResponse {

    private final CMTransaction transaction;
    private final JSONObject encryptionKey;

    public InitiateResult(JSONObject body) throws JSONException {
        super(body);
        this.transaction = readTransaction(body, "transaction", true);
        this.encryptionKey = body.optJSONObject("encryptionKey");
    }

    public CMTransaction getTransaction() {
        return transaction;
    }

    /**
     * Null when the server sends no key.
     */
    public JSONObject getEncryptionKey() {
        return encryptionKey;
    }
}
