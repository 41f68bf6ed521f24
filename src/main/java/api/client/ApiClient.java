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
        return postJson("/instance/properties/get", instanceId, flow,
                body -> body.put("properties", new JSONArray(properties == null ? new String[0] : properties)),
                answer -> answer.optJSONObject("response"));
    }

    public void setInstanceProperty(String instanceId, FlowSpec flow, String property, String value) throws ApiException2 {
        postJson("/instance/properties/set", instanceId, flow,
                body -> body.put("property", property).put("value", value), answer -> answer);
    }

    /**
     * Deactivates the instance on the server; the details are left out when null.
     */
    public void deactivate(String instanceId, FlowSpec flow, String details, boolean confirm) throws ApiException2 {
        postJson("/instance/deactivate", instanceId, flow,
                body -> body.put("deactivationDetails", details).put("confirm", confirm), answer -> answer);
    }

    public void updatePushToken(String instanceId, FlowSpec flow, String pushToken, PushProvider provider) throws ApiException2 {
        postJson("/instance/push", instanceId, flow,
                body -> body.put("pushToken", pushToken).put("pushProvider", provider.name()), answer -> answer);
    }

    /**
     * Number of active instances of the same user ("count").
     */
    public int countInstances(String instanceId, FlowSpec flow) throws ApiException2 {
        return postJson("/instance/count", instanceId, flow, body -> body, answer -> answer.getInt("count"));
    }

    /**
     * Sends the CSR (DER) of a new client key and returns the issued certificate.
     */
    public CertificateResponse issueCertificate(String instanceId, FlowSpec flow, byte[] csr) throws ApiException2 {
        return postJson("/instance/certificate", instanceId, flow,
                body -> body.put("csr", Base64.encodeToString(csr, Base64.NO_WRAP)), CertificateResponse::new);
    }
}
