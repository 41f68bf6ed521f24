/*
 * Builds the JSON bodies of the transaction endpoints (authorize, initiate, get, reject, pending)
 * and turns the answers into result objects. Authorize, initiate and reject hand postJson a lambda
 * that fills the body and a function that maps the answer. Get and pending build the body
 * themselves with requestBody and parse the answer inline. For those two, any JSONException or
 * IllegalArgumentException is funnelled through asJsonException into parseError, so a bad answer
 * surfaces as an ApiException2.
 */
package api.client;

import android.util.Base64;

import api.request.ContextDataBuilder;
import api.request.TransactionTypeParams;
import api.response.ApiException2;
import api.result.InitiateResult;
import api.result.TransactionResult;
import app.flow.FlowSpec;
import app.network.ssl.HttpConfig;
import app.security2.AuthenticationMethod;

import com.zallador.casemobilesdk.object.CMTransaction;

import java.util.EnumSet;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transaction requests of an activated instance to the identity server's authenticated end point.
 */
public class TransactionApiClient extends JsonApiClient {

    public TransactionApiClient(String baseUrl, String tenantId, SSLContext sslContext, HttpConfig httpConfig) {
        super(baseUrl, tenantId, sslContext, httpConfig);
    }

    /**
     * Sends the user's decision on a transaction. The hash the signature covers, the signature and
     * the context data are left out when null.
     */
    public TransactionResult submitAuthorization(String instanceId, FlowSpec flow, String transactionId, String userAction,
                                                 AuthenticationMethod method, byte[] hash, byte[] signature,
                                                 ContextDataBuilder contextData) throws ApiException2 {
        // The method must not be null, because method.name() is called on it. Byte fields go out
        // as single-line Base64; for example, a 32-byte hash becomes 44 characters (ceil(32/3)*4).
        return postJson("/transaction/authorize", instanceId, flow, body -> {
            body.put("transactionId", transactionId);
            body.put("userAction", userAction);
            body.put("authMethod", method.name());
            if (hash != null) {
                body.put("hash", Base64.encodeToString(hash, Base64.NO_WRAP));
            }
            if (signature != null) {
                body.put("signature", Base64.encodeToString(signature, Base64.NO_WRAP));
            }
            if (contextData != null) {
                // toJson builds a fresh object on each call, so the builder can be reused without
                // this body sharing its state.
                body.put("contextData", contextData.toJson());
            }
            return body;
        }, TransactionResult::new);
    }

    public InitiateResult initiateTransaction(String instanceId, FlowSpec flow, TransactionTypeParams params) throws ApiException2 {
        return postJson("/transaction/initiate", instanceId, flow, body -> {
            // Adds only the numeric "type" code to whatever the shared body already holds.
            params.writeTo(body);
            return body;
        }, InitiateResult::new);
    }

    public CMTransaction fetchTransaction(String instanceId, FlowSpec flow, String transactionId, boolean internal) throws ApiException2 {
        try {
            // Starts from the common body for the instance and flow, then adds this request's own
            // fields.
            JSONObject body = requestBody(instanceId, flow);
            body.put("transactionId", transactionId);
            body.put("internal", internal);
            // A missing "transaction" object throws a JSONException. A transaction the
            // CMTransaction constructor rejects throws an IllegalArgumentException. Both are
            // caught below.
            return new CMTransaction(postJson("/transaction/get", body).getJSONObject("transaction"));
        } catch (JSONException | IllegalArgumentException exception) {
            // Both exception kinds are normalised to a JSONException, so parseError sees one type.
            throw parseError(asJsonException(exception));
        }
    }

    public void rejectTransaction(String instanceId, FlowSpec flow, String transactionId, int rejectionCode,
                                  String rejectionMessage) throws ApiException2 {
        // With org.json, putting a null rejectionMessage removes the key, so a null message is
        // simply absent from the body.
        postJson("/transaction/reject", instanceId, flow, body -> body.put("transactionId", transactionId)
                .put("rejectionCode", rejectionCode).put("rejectionMessage", rejectionMessage), answer -> answer);
    }

    /**
     * Pending transactions of the given types, in the server's order.
     */
    public CMTransaction[] getPendingTransactions(String instanceId, EnumSet<CMTransaction.TransactionType> types,
                                                  FlowSpec flow) throws ApiException2 {
        try {
            JSONObject body = requestBody(instanceId, flow);
            JSONArray codes = new JSONArray();
            // An empty type set still sends "types" as an empty array.
            for (int code : CMTransaction.TransactionType.toCodes(types)) {
                codes.put(code);
            }
            body.put("types", codes);
            JSONArray transactions = postJson("/transaction/pending", body).getJSONArray("transactions");
            // The result keeps the answer's length and order; an empty array yields an empty
            // result. An element that is not an object throws a JSONException, which fails the
            // whole call.
            CMTransaction[] result = new CMTransaction[transactions.length()];
            for (int i = 0; i < result.length; i++) {
                result[i] = new CMTransaction(transactions.getJSONObject(i));
            }
            return result;
        } catch (JSONException | IllegalArgumentException exception) {
            throw parseError(asJsonException(exception));
        }
    }

    /**
     * An unknown transaction type or bad Base64 data is a malformed answer, like invalid JSON.
     */
    private static JSONException asJsonException(Exception exception) {
        if (exception instanceof JSONException) {
            return (JSONException) exception;
        }
        // initCause keeps the original exception and its stack trace reachable behind the
        // converted message.
        JSONException jsonException = new JSONException(exception.getMessage());
        jsonException.initCause(exception);
        return jsonException;
    }
}
