package api.client;

import api.response.ApiException2;
import api.response.ApiResponse;
import api.response.JsonRequest;
import app.flow.FlowSpec;
import app.network.ssl.HttpConfig;

import java.util.Iterator;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonApiClient extends BaseApiClient {
    public JsonApiClient(String baseUrl, String tenantId, SSLContext sslContext, HttpConfig httpConfig) {
        super(baseUrl, tenantId, sslContext, httpConfig);
    }

    @Override
    protected ApiResponse parseResponse(int httpCode, String content) {
        try {
            JSONObject json = new JSONObject(content);
            return new ErrorDataResponse(httpCode, json);
        } catch (JSONException exception) {
            return null;
        }
    }

    /**
     * The fields every request about an instance starts with: the instance id (left out when null)
     * and the security flow it is made under.
     */
    protected static JSONObject requestBody(String instanceId, FlowSpec flow) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("instanceId", instanceId);
        body.put("flow", flow.toJson());
        return body;
    }

    /** Adds a request's own fields to its body, or reads what an answer holds. */
    protected interface JsonStep<T> {
        T apply(JSONObject json) throws JSONException;
    }

    /**
     * POSTs requestBody(instanceId, flow) with the fields the writer adds and returns what the
     * reader makes of the answer. Malformed JSON on either side gives parseError.
     */
    protected <T> T postJson(String endPoint, String instanceId, FlowSpec flow, JsonStep<?> writer,
                             JsonStep<T> reader) throws ApiException2 {
        try {
            JSONObject body = requestBody(instanceId, flow);
            writer.apply(body);
            return reader.apply(postJson(endPoint, body));
        } catch (JSONException exception) {
            throw parseError(exception);
        }
    }

    /**
     * POSTs the body to the end point and returns the answer once the envelope checks pass. An
     * answer that is not a JSON object gives -6663.
     */
    protected JSONObject postJson(String endPoint, final JSONObject body) throws ApiException2 {
        JsonRequest request = new JsonRequest() {
            @Override
            protected void fillJson(JSONObject json) throws JSONException {
                Iterator<String> keys = body.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    json.put(key, body.get(key));
                }
            }
        };
        String content = post(request, endPoint, getDefaultHeaders());
        try {
            return new JSONObject(content);
        } catch (JSONException exception) {
            throw parseError(exception);
        }
    }
}
