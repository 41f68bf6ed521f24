package app.activation;

import api.client.JsonApiClient;
import api.response.ApiException2;
import app.network.ssl.HttpConfig;
import app.policy.SecurityPolicy;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads system properties from the identity server's non-authenticated end point.
 */
public class InfoClient extends JsonApiClient {

    public InfoClient(String baseUrl, String tenantId, SSLContext sslContext, HttpConfig httpConfig) {
        super(baseUrl, tenantId, sslContext, httpConfig);
    }

    /**
     * Returns the requested properties as the answer's "response" object.
     */
    public JSONObject fetchSystemProperties(SecurityPolicy flow, String[] propertyKeys) throws ApiException2 {
        try {
            JSONObject body = requestBody(null, flow);
            body.put("properties", new JSONArray(propertyKeys == null ? new String[0] : propertyKeys));
            return new TransactionResponse(postJson("/system/properties", body)).getJson();
        } catch (JSONException exception) {
            throw parseError(exception);
        }
    }
}
