package app.flow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The security state a request to the identity server is made under. It is sent with the request,
 * and its key is bound into every transaction signature, so the server can check both agree.
 */
public interface FlowSpec {

    /**
     * Key bound into the transaction signature.
     */
    byte[] getFlowKey();

    /**
     * The security state as sent in a request body.
     */
    JSONObject toJson() throws JSONException;
}
