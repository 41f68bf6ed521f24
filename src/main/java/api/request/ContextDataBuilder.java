package api.request;

import android.util.Base64;

import app.security2.AuthenticationMethod;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Context data sent with an internal transaction's authorization: the caller's content plus the
 * PIN block, the new public key and the registered method, each only when set.
 */
public class ContextDataBuilder {

    private final JSONObject content;
    private String pinBlock;
    private byte[] keyBytes;
    private AuthenticationMethod authMethod;

    /**
     * The content may be null.
     */
    public ContextDataBuilder(JSONObject content) {
        this.content = content;
    }

    public void setPinBlock(String pinBlock) {
        this.pinBlock = pinBlock;
    }

    /**
     * X.509 DER encoding of the public key.
     */
    public void setKeyBytes(byte[] keyBytes) {
        this.keyBytes = keyBytes;
    }

    public void setAuthMethod(AuthenticationMethod authMethod) {
        this.authMethod = authMethod;
    }

    /**
     * A new object each call; the caller's content is copied, not changed.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (content != null) {
            Iterator<String> keys = content.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                json.put(key, content.get(key));
            }
        }
        if (pinBlock != null) {
            json.put("pinBlock", pinBlock);
        }
        if (keyBytes != null) {
            json.put("publicKey", Base64.encodeToString(keyBytes, Base64.NO_WRAP));
        }
        if (authMethod != null) {
            json.put("authMethod", authMethod.name());
        }
        return json;
    }
}
