package app.activation;

import com.zallador.casemobilesdk.object.CMTransaction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to the activation confirmation: the salt and nonce the account's secrets are bound to,
 * the internal activation transaction to authorize, and, when a CSR was sent, the issued client
 * certificate ("certificate", DER, Base64).
 */
public class ConfirmResponse extends TransactionResponse {

    private final byte[] salt;
    private final byte[] nonce;
    private final byte[] certificateData;
    private final CMTransaction transaction;

    public ConfirmResponse(JSONObject body) throws JSONException {
        super(body);
        this.salt = readBytes(body, "salt", true);
        this.nonce = readBytes(body, "nonce", true);
        this.certificateData = readBytes(body, "certificate", false);
        this.transaction = readTransaction(body, "transaction", true);
    }

    public byte[] getSalt() {
        return salt;
    }

    public byte[] getNonce() {
        return nonce;
    }

    /**
     * Null when no certificate was issued.
     */
    public byte[] getCertificateData() {
        return certificateData;
    }

    public CMTransaction getTransaction() {
        return transaction;
    }

    /**
     * The data for the app, e.g. "choosePersonalPinRequired"; null when there is none.
     */
    public JSONObject getResponse() {
        return getJson();
    }
}
