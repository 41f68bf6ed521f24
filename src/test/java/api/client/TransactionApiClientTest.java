/*
 * Drives one TransactionApiClient through four calls against a LoopbackServer whose handler
 * returns, with status 200, whatever body next holds, so each step sets next before its call.
 * After each call the test checks the path, the X-TENANT-ID header and the JSON fields of the
 * request sent, then how the client read the answer: pending transactions, context data from an
 * authorization, an empty acknowledgement, and an unknown transaction type rejected. The SDK core
 * is initialised and BaseApiClient.clearSession is called before the client is built.
 */
package api.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import api.client.LoopbackServer.Answer;
import api.request.ContextData;
import api.request.ContextDataBuilder;
import api.response.ApiException2;
import api.result.TransactionResult;
import app.auth.SpocUtils;
import app.cmsdk.CmSdkCallbacks;
import app.config.AccountTypeDefinition;
import app.core.CmsdkCore;
import app.security2.AuthenticationMethod;
import com.zallador.casemobilesdk.object.CMTransaction;
import host.HostSetup;
import transaction.flow.ActivationFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Base64;
import java.util.Collections;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLContext;

/** TransactionManager's requests through TransactionApiClient against a loopback fixture. */
@RunWith(RobolectricTestRunner.class)
public class TransactionApiClientTest {

    /**
     * Builds one transaction in the shape the client reads: id and data as Base64 of their text,
     * created and expiration as plain numbers.
     */
    private static JSONObject transaction(String id, int type) throws Exception {
        return new JSONObject().put("id", Base64.getEncoder().encodeToString(id.getBytes()))
                .put("type", type).put("data", Base64.getEncoder().encodeToString("pay 10".getBytes()))
                .put("created", 100).put("expiration", 400);
    }

    /**
     * result.code 0 is the success envelope; each answer starts from it and adds its own fields.
     */
    private static JSONObject ok() throws Exception {
        return new JSONObject().put("result", new JSONObject().put("code", 0));
    }

    @Test
    public void transactionRequestsCarryTenantAndFieldsAndAnswersAreRead() throws Exception {
        HostSetup.start();
        // The test stops here unless init returns 0, since the client below is built from
        // CmsdkCore.getSessionConfig.
        assertEquals(0, CmsdkCore.init(RuntimeEnvironment.getApplication(), SpocUtils.createDefaultOptions(),
                new CmSdkCallbacks(), Collections.emptyMap()));
        BaseApiClient.clearSession();
        AtomicReference<String> next = new AtomicReference<>();
        // The handler ignores the request and sends no session header; only the body held in next
        // at that moment varies.
        try (LoopbackServer server = new LoopbackServer(request -> new Answer(200, next.get(), null))) {
            // As TransactionManager builds it: the authenticated server, the type's endpoint as tenant.
            AccountTypeDefinition definition = new AccountTypeDefinition(
                    new AccountTypeDefinition.ServerClientBuilder("http://127.0.0.1:1/unused/", server.baseUrl()));
            // Every call below reaches the fixture, so endpointConfig.baseUrl is the builder's
            // second URL; the first points at port 1.
            TransactionApiClient client = new TransactionApiClient(definition.endpointConfig.baseUrl, "tenant-a",
                    SSLContext.getDefault(), CmsdkCore.getSessionConfig());

            next.set(ok().put("transactions", new JSONArray().put(transaction("t1", 1)).put(transaction("t2", 8))).toString());
            CMTransaction[] pending = client.getPendingTransactions("inst-7",
                    EnumSet.of(CMTransaction.TransactionType.B_INFO_MESSAGE, CMTransaction.TransactionType.B_PIN),
                    ActivationFactory.defaultFlow());
            assertEquals("/casems/v4.1/transaction/pending", server.last().path);
            assertEquals("tenant-a", server.last().headers.getFirst("X-TENANT-ID"));
            // The EnumSet goes out as numeric type codes, here [1,8].
            assertEquals("[1,8]", server.last().json().getJSONArray("types").toString());
            assertEquals("inst-7", server.last().json().getString("instanceId"));
            assertEquals(2, pending.length);
            assertEquals(CMTransaction.TransactionType.B_INFO_MESSAGE, pending[1].getType());
            // created 100 in the answer is read as 100000 ms, so the client treats the number as
            // seconds and multiplies by 1000.
            assertEquals(100000L, pending[0].getCreated().getTime());

            // Internal registerSecret (TransactionManager.authorizeInternalTransaction): the public
            // key and method go in the context data; TransactionFlow reads the follow-up and key data.
            ContextDataBuilder context = new ContextDataBuilder(null);
            // The builder's key bytes 1,2,3 come out as contextData.publicKey "AQID", and its
            // FINGERPRINT method as contextData.authMethod, apart from the request's own
            // authMethod PIN.
            context.setKeyBytes(new byte[]{1, 2, 3});
            context.setAuthMethod(AuthenticationMethod.FINGERPRINT);
            next.set(ok().put("contextData", new JSONObject().put("transaction", transaction("t3", 7))
                    .put("keyData", Base64.getEncoder().encodeToString(new byte[]{9, 8, 7}))).toString());
            ContextData contextData = client.submitAuthorization("inst-7", ActivationFactory.defaultFlow(),
                    pending[0].getId(), "registerSecret", AuthenticationMethod.PIN, new byte[]{4}, new byte[]{5, 6},
                    context).getContextData();
            JSONObject body = server.last().json();
            assertEquals("/casems/v4.1/transaction/authorize", server.last().path);
            assertEquals(pending[0].getId(), body.getString("transactionId"));
            assertEquals("registerSecret", body.getString("userAction"));
            assertEquals("PIN", body.getString("authMethod"));
            // hash {4} is sent as "BA==" and signature {5,6} as "BQY=", both standard Base64 with
            // padding.
            assertEquals("BA==", body.getString("hash"));
            assertEquals("BQY=", body.getString("signature"));
            assertEquals("AQID", body.getJSONObject("contextData").getString("publicKey"));
            assertEquals("FINGERPRINT", body.getJSONObject("contextData").getString("authMethod"));
            // The builder was given no PIN data, and the body carries no pinBlock.
            assertFalse(body.getJSONObject("contextData").has("pinBlock"));
            // Type 7 in the answer's contextData.transaction is read as INT_ACTIVATE_FP, and
            // keyData is Base64-decoded back to 9,8,7.
            assertEquals(CMTransaction.TransactionType.INT_ACTIVATE_FP, contextData.getTransaction().getType());
            assertArrayEquals(new byte[]{9, 8, 7}, contextData.getKeyData());

            // Acknowledging an info message: no hash, signature or context; no data for the app.
            next.set(ok().toString());
            // Null hash, signature and context leave those keys out of the body, and an answer
            // holding only result gives null response and null context data.
            TransactionResult acknowledged = client.submitAuthorization("inst-7", ActivationFactory.defaultFlow(),
                    pending[1].getId(), "acknowledge", AuthenticationMethod.NO_PIN, null, null, null);
            body = server.last().json();
            assertEquals("NO_PIN", body.getString("authMethod"));
            assertFalse(body.has("hash") || body.has("signature") || body.has("contextData"));
            assertNull(acknowledged.getResponse());
            assertNull(acknowledged.getContextData());

            // A transaction of an unknown type is a malformed answer.
            next.set(ok().put("transaction", transaction("t4", 42)).toString());
            try {
                client.fetchTransaction("inst-7", ActivationFactory.defaultFlow(), "dDQ=", true);
                fail("unknown type accepted");
            } catch (ApiException2 e) {
                assertEquals(-6663, e.getCode());
            }
            // The request was still sent before the answer was rejected, with internal true taken
            // from the call's last argument.
            assertEquals(true, server.last().json().getBoolean("internal"));
        }
    }
}
