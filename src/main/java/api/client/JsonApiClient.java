package api.client;

import api.response.ApiResponse;
import app.network.ssl.HttpConfig;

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
}
