package app.activation;

import app.crypto.CryptoConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to the start of an activation: the new instance id, the crypto parameters of the account
 * ("algType", "algParams") and, optionally, the server's JWE encryption key ("encryptionKey", an
 * RSA JSON Web Key).
 */
public class ActivationInitResponse extends TransactionResponse {

    private final String instanceId;
    private final CryptoConfig cryptoConfig;
    private final JSONObject encryptionKey;

    public ActivationInitResponse(JSONObject body) throws JSONException {
        super(body);
        this.instanceId = body.getString("instanceId");
        this.cryptoConfig = new CryptoConfig(body.getInt("algType"), body.getJSONObject("algParams"));
        this.encryptionKey = body.optJSONObject("encryptionKey");
    }

    public String getInstanceId() {
        return instanceId;
    }

    public CryptoConfig getCryptoConfig() {
        return cryptoConfig;
    }

    /**
     * Null when the server sends no key.
     */
    public JSONObject getEncryptionKey() {
        return encryptionKey;
    }
}
