package api.client;

import android.util.Base64;

import api.response.ApiException2;
import app.account.PushProvider;
import app.flow.FlowSpec;
import app.network.ssl.HttpConfig;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance maintenance requests of an activated instance to the identity server's authenticated
 * end point.
 */
public class ApiClient extends JsonApiClient {

    /**
     * Answer to a certificate request: the issued client certificate ("certificate", DER, Base64).
     */
    public static class CertificateResponse {
        private final byte[] certificate;

        CertificateResponse(JSONObject body) throws JSONException {
            try {
                this.certificate = Base64.decode(body.getString("certificate"), Base64.NO_WRAP);
            } catch (IllegalArgumentException e) {
                throw new JSONException("Invalid Base64 value: certificate");
            }
        }

        public byte[] getCertificate() {
            return certificate;
        }
    }

    public ApiClient(String baseUrl, String tenantId, SSLContext sslContext, HttpConfig httpConfig) {
        super(baseUrl, tenantId, sslContext, httpConfig);
    }

    /**
     * Returns the answer's "response" object with the requested properties, or null.
     */
    public JSONObject getInstanceProperties(String instanceId, FlowSpec flow, String[] properties) throws ApiException2 {
        try {
            JSONObject body = requestBody(instanceId, flow);
            body.put("properties", new JSONArray(properties == null ? new String[0] : properties));
            return postJson("/instance/properties/get", body).optJSONObject("response");
        } catch (JSONException exception) {
            throw parseError(exception);
        }
    }

    public void setInstanceProperty(String instanceId, FlowSpec flow, String property, String value) throws ApiException2 {
        try {
            JSONObject body = requestBody(instanceId, flow);
            body.put("property", property);
            body.put("value", value);
            postJson("/instance/properties/set", body);
        } catch (JSONException exception) {
            throw parseError(exception);
        }
    }

    /**
     * Deactivates the instance on the server; the details are left out when null.
     */
    public void deactivate(String instanceId, FlowSpec flow, String details, boolean confirm) throws ApiException2 {
        try {
            JSONObject body = requestBody(instanceId, flow);
            body.put("deactivationDetails", details);
            body.put("confirm", confirm);
            postJson("/instance/deactivate", body);
        } catch (JSONException exception) {
            throw parseError(exception);
        }
    }

    public void updatePushToken(String instanceId, FlowSpec flow, String pushToken, PushProvider provider) throws ApiException2 {
        try {
            JSONObject body = requestBody(instanceId, flow);
            body.put("pushToken", pushToken);
            body.put("pushProvider", provider.name());
            postJson("/instance/push", body);
        } catch (JSONException exception) {
            throw parseError(exception);
        }
    }

    /**
     * Number of active instances of the same user ("count").
     */
    public int countInstances(String instanceId, FlowSpec flow) throws ApiException2 {
        try {
            return postJson("/instance/count", requestBody(instanceId, flow)).getInt("count");
        } catch (JSONException exception) {
            throw parseError(exception);
        }
    }

    /**
     * Sends the CSR (DER) of a new client key and returns the issued certificate.
     */
    public CertificateResponse issueCertificate(String instanceId, FlowSpec flow, byte[] csr) throws ApiException2 {
        try {
            JSONObject body = requestBody(instanceId, flow);
            body.put("csr", Base64.encodeToString(csr, Base64.NO_WRAP));
            return new CertificateResponse(postJson("/instance/certificate", body));
        } catch (JSONException exception) {
            throw parseError(exception);
        }
    }
}
