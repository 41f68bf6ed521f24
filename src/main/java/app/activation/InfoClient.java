package app.activation;

import api.client.JsonApiClient;
import api.response.ApiException2;
import app.network.ssl.HttpConfig;
import app.policy.SecurityPolicy;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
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
        return postJson("/system/properties", null, flow,
                body -> body.put("properties", new JSONArray(propertyKeys == null ? new String[0] : propertyKeys)),
                answer -> new TransactionResponse(answer).getJson());
    }
}
