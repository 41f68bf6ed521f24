package app.activation;

import android.util.Base64;

import api.client.JsonApiClient;
import api.response.ApiException2;
import app.core.CmsdkCore;
import app.device.DeviceInfo;
import app.network.ssl.HttpConfig;
import app.policy.SecurityPolicy;
import app.security2.AuthenticationMethod;

import java.util.EnumSet;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activation requests to the identity server's non-authenticated end point: start, code
 * verification and confirmation.
 */
public class ActivationClient extends JsonApiClient {

    public ActivationClient(String baseUrl, String tenantId, SSLContext sslContext, HttpConfig httpConfig) {
        super(baseUrl, tenantId, sslContext, httpConfig);
    }

    /**
     * Starts an activation for the user's activation id. The domain is left out when null. The
     * device's app version and id go along.
     */
    public ActivationInitResponse startSession(String domain, SecurityPolicy flow, String activationId) throws ApiException2 {
        return postJson("/activation/init", null, flow, body -> {
            body.put("domain", domain);
            body.put("activationId", activationId);
            DeviceInfo deviceInfo = CmsdkCore.getDeviceInfo();
            body.put("appVersion", deviceInfo.getAppVersion());
            return body.put("deviceId", deviceInfo.getDeviceId());
        }, ActivationInitResponse::new);
    }

    /**
     * Verifies an activation code of the given type (JWE-encrypted when the server sent a key).
     */
    public TransactionResponse verifyCode(String instanceId, SecurityPolicy flow, String code, int codeType) throws ApiException2 {
        return postJson("/activation/verify", instanceId, flow,
                body -> body.put("activationCode", code).put("codeType", codeType), TransactionResponse::new);
    }

    /**
     * Confirms the activation with the code, the PIN (JWE-encrypted when the server sent a key),
     * the account's public key (X.509 DER), the CSR of the temporary TLS key (left out when null)
     * and the authentication methods to register.
     */
    public ConfirmResponse sendConfirmation(String instanceId, SecurityPolicy flow, String code, String pin, int codeType,
                                            byte[] csr, byte[] publicKey, EnumSet<AuthenticationMethod> authMethods) throws ApiException2 {
        return postJson("/activation/confirm", instanceId, flow, body -> {
            body.put("activationCode", code);
            body.put("pin", pin);
            body.put("codeType", codeType);
            if (csr != null) {
                body.put("csr", Base64.encodeToString(csr, Base64.NO_WRAP));
            }
            body.put("publicKey", Base64.encodeToString(publicKey, Base64.NO_WRAP));
            JSONArray methods = new JSONArray();
            for (AuthenticationMethod method : authMethods) {
                methods.put(method.name());
            }
            return body.put("authMethods", methods);
        }, ConfirmResponse::new);
    }
}
