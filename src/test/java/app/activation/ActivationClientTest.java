package app.activation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import api.client.ApiErrorException;
import api.client.BaseApiClient;
import api.client.LoopbackServer;
import api.client.LoopbackServer.Answer;
import api.response.ApiException;
import api.response.ApiException2;
import app.account.AccountTypeConfig;
import app.auth.SpocUtils;
import app.cmsdk.CmSdkCallbacks;
import app.config.AccountTypeDefinition;
import app.core.CmsdkCore;
import app.crypto.KeyStoreUtils;
import app.jwe.JweEncrypter;
import app.jwe.JweEncrypterFactory;
import app.otp.DecryptParams;
import app.otp.DecryptedData;
import app.security2.AuthenticationMethod;
import app.view.PinEntryView;
import crypto.DecryptorFactory;
import host.HostSetup;
import transaction.flow.ActivationFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

/**
 * The activation's requests (ActivationFlowControl's calls) against a loopback fixture: what the
 * client sends, the JWE-encrypted values, the secrets wrapped for the client's key, and the
 * envelope's error codes reaching the screen's branches.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationClientTest {

    private static final byte[] PIN_SECRET = bytes(16, 1);
    private static final byte[] ENC_SECRET = bytes(16, 40);
    private static final byte[] FP_SECRET = bytes(32, 90);
    private static final byte[] NONCE = bytes(16, 7);

    private Context context;
    private KeyPair serverJweKey;

    @Before
    public void setUp() throws Exception {
        HostSetup.start();
        context = RuntimeEnvironment.getApplication();
        assertEquals(0, CmsdkCore.init(context, SpocUtils.createDefaultOptions(), new CmSdkCallbacks(), Collections.emptyMap()));
        BaseApiClient.clearSession();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        serverJweKey = generator.generateKeyPair();
    }

    /** The client as ActivationFlowControl.startActivation builds it (the SSL context is unused over http). */
    private static ActivationClient clientFor(LoopbackServer server) throws Exception {
        AccountTypeDefinition definition = new AccountTypeDefinition(
                new AccountTypeDefinition.ServerClientBuilder(server.baseUrl(), server.baseUrl()));
        AccountTypeConfig params = new AccountTypeConfig("idp.example", definition, null);
        return new ActivationClient(params.getDefinition().settings.baseUrl, params.getEndpoint(),
                SSLContext.getDefault(), CmsdkCore.getSessionConfig());
    }

    private JSONObject initAnswer() throws Exception {
        RSAPublicKey key = (RSAPublicKey) serverJweKey.getPublic();
        JSONObject jwk = new JSONObject().put("kty", "RSA").put("kid", "k1")
                .put("n", b64url(unsigned(key.getModulus()))).put("e", b64url(unsigned(key.getPublicExponent())));
        return ok().put("instanceId", "inst-7").put("algType", 1)
                .put("algParams", new JSONObject().put("iterations", 1000).put("keyLength", 32))
                .put("encryptionKey", jwk).put("response", new JSONObject());
    }

    /** The self-signed certificate stored with a software key pair (30 years, so past 2049) is valid from now. */
    @Test
    public void generatedCertificateIsValidNow() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        X509Certificate certificate = KeyStoreUtils.generateCertificate(generator.generateKeyPair(), new Date());
        certificate.checkValidity();
    }

    @Test
    public void activationSendsSessionJweValuesAndCsrAndUnwrapsTheSecrets() throws Exception {
        try (LoopbackServer server = new LoopbackServer(request -> {
            try {
                switch (request.path) {
                    case "/casems/v4.1/activation/init":
                        return new Answer(200, initAnswer().toString(), "sess-1");
                    case "/casems/v4.1/activation/verify":
                        return new Answer(200, ok().put("response", new JSONObject()
                                .put("CCDeliveryMethod", "SMS")).toString(), "sess-2");
                    case "/casems/v4.1/activation/confirm":
                        PublicKey clientKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                                Base64.getDecoder().decode(request.json().getString("publicKey"))));
                        String pin = decryptJwe(request.json().getString("pin"));
                        JSONObject tx = new JSONObject().put("id", Base64.getEncoder().encodeToString("tx-1".getBytes()))
                                .put("type", 0).put("data", Base64.getEncoder().encodeToString("act".getBytes()))
                                .put("created", 60).put("expiration", 120);
                        return new Answer(200, ok()
                                .put("salt", Base64.getEncoder().encodeToString(wrapSecrets(clientKey, pin)))
                                .put("nonce", Base64.getEncoder().encodeToString(NONCE))
                                .put("transaction", tx)
                                .put("response", new JSONObject().put("choosePersonalPinRequired", false)).toString(), null);
                    default:
                        return new Answer(404, "", null);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        })) {
            ActivationClient client = clientFor(server);

            // ActivationFlowControl: init, the encrypter from the answer's key, verify, confirm.
            ActivationInitResponse init = client.startSession(null, ActivationFactory.defaultFlow(), "alice@idp.example");
            JweEncrypter jwe = JweEncrypterFactory.create(init.getEncryptionKey());
            JSONObject verified = client.verifyCode(init.getInstanceId(), ActivationFactory.defaultFlow(), jwe.encrypt("12345678"), 1).getJson();
            KeyPair temporary = KeyStoreUtils.generateKeyPair(context, "test-temporary", false);
            byte[] csr = KeyStoreUtils.toDerBytes(KeyStoreUtils.createCsr(init.getInstanceId(), temporary));
            KeyPair persistent = KeyStoreUtils.generateKeyPair(context, "test-persistent", false);
            EnumSet<AuthenticationMethod> methods = EnumSet.of(AuthenticationMethod.PIN, AuthenticationMethod.FINGERPRINT);
            ConfirmResponse confirm = client.sendConfirmation(init.getInstanceId(), ActivationFactory.defaultFlow(),
                    null, jwe.encrypt("2580"), 1, csr, persistent.getPublic().getEncoded(), methods);

            assertEquals(3, server.requests.size());
            LoopbackServer.Request initRequest = server.requests.get(0);
            assertEquals("/casems/v4.1/activation/init", initRequest.path);
            assertEquals("POST", initRequest.method);
            assertNull(initRequest.headers.getFirst("X-SESSIONID"));
            assertNull(initRequest.headers.getFirst("X-TENANT-ID"));
            JSONObject initBody = initRequest.json();
            assertEquals("alice@idp.example", initBody.getString("activationId"));
            assertFalse(initBody.has("domain"));
            assertFalse(initBody.has("instanceId"));
            assertEquals(CmsdkCore.getDeviceInfo().getDeviceId(), initBody.getString("deviceId"));
            assertEquals(CmsdkCore.getDeviceInfo().getAppVersion(), initBody.getString("appVersion"));
            assertTrue(initBody.getJSONObject("flow").has("threatFlags"));

            LoopbackServer.Request verifyRequest = server.requests.get(1);
            assertEquals("sess-1", verifyRequest.headers.getFirst("X-SESSIONID"));
            JSONObject verifyBody = verifyRequest.json();
            assertEquals("inst-7", verifyBody.getString("instanceId"));
            assertEquals(1, verifyBody.getInt("codeType"));
            String code = verifyBody.getString("activationCode");
            JSONObject header = new JSONObject(new String(Base64.getUrlDecoder().decode(code.split("\\.")[0]), StandardCharsets.UTF_8));
            assertEquals("RSA-OAEP-256", header.getString("alg"));
            assertEquals("A256GCM", header.getString("enc"));
            assertEquals("k1", header.getString("kid"));
            assertEquals("12345678", decryptJwe(code));
            assertEquals("SMS", verified.getString("CCDeliveryMethod"));

            LoopbackServer.Request confirmRequest = server.requests.get(2);
            assertEquals("sess-2", confirmRequest.headers.getFirst("X-SESSIONID"));
            JSONObject confirmBody = confirmRequest.json();
            assertFalse(confirmBody.has("activationCode"));
            assertEquals(new JSONArray().put("PIN").put("FINGERPRINT").toString(), confirmBody.getJSONArray("authMethods").toString());
            assertArrayEquals(persistent.getPublic().getEncoded(), Base64.getDecoder().decode(confirmBody.getString("publicKey")));
            assertCsr(Base64.getDecoder().decode(confirmBody.getString("csr")), "inst-7", temporary.getPublic());

            assertEquals(Base64.getEncoder().encodeToString("tx-1".getBytes()), confirm.getTransaction().getId());
            assertEquals(60000L, confirm.getTransaction().getCreated().getTime());
            assertFalse(confirm.getResponse().getBoolean("choosePersonalPinRequired"));
            assertNull(confirm.getCertificateData());

            // finishActivation: the wrapped secrets ("salt") unwrapped with the persistent key and the PIN.
            DecryptedData secrets = DecryptorFactory.createDecryptor(init.getCryptoConfig()).decrypt(persistent.getPrivate(),
                    "2580".getBytes(StandardCharsets.UTF_8), confirm.getNonce(), new DecryptParams(confirm.getSalt(), methods));
            assertArrayEquals(PIN_SECRET, secrets.getPasswordSecret());
            assertArrayEquals(ENC_SECRET, secrets.getEncryptedSecret());
            assertArrayEquals(FP_SECRET, secrets.getFingerprintSecret());
        }
    }

    @Test
    public void envelopeErrorCodesReachTheScreenBranches() throws Exception {
        AtomicReference<Answer> next = new AtomicReference<>();
        LoopbackServer server = new LoopbackServer(request -> {
            try {
                return request.path.endsWith("/activation/init") ? new Answer(200, initAnswer().toString(), "sess-1") : next.get();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        ActivationClient client = clientFor(server);
        String instanceId = client.startSession(null, ActivationFactory.defaultFlow(), "alice@idp.example").getInstanceId();
        List<String> shown = new ArrayList<>();
        UsernameViewModel viewModel = new UsernameViewModel();
        viewModel.onBindView((PinEntryView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{PinEntryView.class},
                (proxy, method, args) -> {
                    shown.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                }));

        // 310 with a blocked method: the error data (body plus errorSpecificData) gives the delay.
        next.set(new Answer(400, ok().put("result", new JSONObject().put("code", 310).put("message", "blocked")
                .put("errorSpecificData", new JSONObject().put("methodType", 1).put("methodState", 6)
                        .put("blockedUntil", 1700000000L))).toString(), null));
        ApiException2 blocked = verify(client, instanceId);
        assertTrue(blocked instanceof ApiErrorException);
        assertEquals(310, blocked.getCode());
        assertFalse(((ApiErrorException) blocked).getData().has("result"));
        viewModel.processErrorResponse(context, blocked);
        assertEquals("showMethodTemporarilyBlocked[1700000000]", shown.get(shown.size() - 1));

        // A nonzero code under HTTP 200 is an error too; 105 is the view model's own branch.
        next.set(new Answer(200, new JSONObject().put("result", new JSONObject().put("code", 105)).toString(), null));
        ApiException2 locked = verify(client, instanceId);
        assertTrue(locked instanceof ApiErrorException);
        viewModel.processErrorResponse(context, locked);
        assertEquals("lockInput", shown.get(shown.size() - 1));

        // A body that is not the envelope: HTTP status and raw body, shown as a network error.
        next.set(new Answer(502, "Bad gateway", null));
        ApiException2 gateway = verify(client, instanceId);
        assertTrue(gateway instanceof ApiException);
        assertEquals(502, gateway.getCode());
        assertEquals("Bad gateway", gateway.getMessage());
        viewModel.processErrorResponse(context, gateway);
        assertEquals("showNetworkError", shown.get(shown.size() - 1));

        // Code 0 with a failing status, and a success that is not JSON: -6663.
        next.set(new Answer(500, ok().toString(), null));
        ApiException2 mixed = verify(client, instanceId);
        assertFalse(mixed instanceof ApiErrorException);
        assertEquals(-6663, mixed.getCode());
        next.set(new Answer(200, "<html/>", null));
        assertEquals(-6663, verify(client, instanceId).getCode());

        // Failed calls keep the session of the last successful one.
        for (LoopbackServer.Request request : server.requests.subList(1, server.requests.size())) {
            assertEquals("sess-1", request.headers.getFirst("X-SESSIONID"));
        }

        // No server: a transport failure, -6662.
        server.close();
        assertEquals(-6662, verify(client, instanceId).getCode());
    }

    private static ApiException2 verify(ActivationClient client, String instanceId) {
        try {
            client.verifyCode(instanceId, ActivationFactory.defaultFlow(), "12345678", 1);
        } catch (ApiException2 e) {
            return e;
        }
        fail("verifyCode passed");
        return null;
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("result", new JSONObject().put("code", 0).put("message", ""));
    }

    /** JWE compact serialization opened with the server's private key (RSA-OAEP-256, A256GCM). */
    private String decryptJwe(String jwe) throws Exception {
        String[] parts = jwe.split("\\.");
        assertEquals(5, parts.length);
        Base64.Decoder decoder = Base64.getUrlDecoder();
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        rsa.init(Cipher.DECRYPT_MODE, serverJweKey.getPrivate(),
                new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
        byte[] contentKey = rsa.doFinal(decoder.decode(parts[1]));
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(contentKey, "AES"), new GCMParameterSpec(128, decoder.decode(parts[2])));
        aes.updateAAD(parts[0].getBytes(StandardCharsets.US_ASCII));
        aes.update(decoder.decode(parts[3]));
        return new String(aes.doFinal(decoder.decode(parts[4])), StandardCharsets.UTF_8);
    }

    /**
     * The secrets as the server wraps them for the client: AES-CBC (zero IV) under the odd-parity
     * PBKDF2-HMAC-SHA256 key of the PIN over the nonce, then RSA PKCS#1 under the client's key.
     */
    private static byte[] wrapSecrets(PublicKey clientKey, String pin) throws Exception {
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(pin.toCharArray(), NONCE, 1000, 256)).getEncoded();
        for (int i = 0; i < key.length; i++) {
            int high = key[i] & 0xFE;
            key[i] = (byte) (high | (Integer.bitCount(high) % 2 == 0 ? 1 : 0));
        }
        byte[] plain = new byte[64];
        System.arraycopy(PIN_SECRET, 0, plain, 0, 16);
        System.arraycopy(ENC_SECRET, 0, plain, 16, 16);
        System.arraycopy(FP_SECRET, 0, plain, 32, 32);
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, clientKey);
        return rsa.doFinal(aes.doFinal(plain));
    }

    /** PKCS#10: SEQUENCE { info, algorithm, BIT STRING signature }; info names the instance and holds the key. */
    private static void assertCsr(byte[] der, String commonName, PublicKey key) throws Exception {
        int[] outer = header(der, 0);
        int[] info = header(der, outer[1]);
        int infoEnd = info[1] + info[2];
        int[] algorithm = header(der, infoEnd);
        int[] signature = header(der, algorithm[1] + algorithm[2]);
        assertEquals(0x03, signature[0]);
        byte[] infoBytes = Arrays.copyOfRange(der, outer[1], infoEnd);
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(key);
        verifier.update(infoBytes);
        assertTrue(verifier.verify(Arrays.copyOfRange(der, signature[1] + 1, signature[1] + signature[2])));
        String text = new String(infoBytes, StandardCharsets.ISO_8859_1);
        assertTrue(text.contains(new String(key.getEncoded(), StandardCharsets.ISO_8859_1)));
        assertTrue(text.contains("\u000c" + (char) commonName.length() + commonName));
    }

    /** {tag, content offset, content length} of the DER element at the offset. */
    private static int[] header(byte[] der, int offset) {
        int length = der[offset + 1] & 0xFF;
        int start = offset + 2;
        if (length >= 0x80) {
            int count = length & 0x7F;
            length = 0;
            for (int i = 0; i < count; i++) {
                length = (length << 8) | (der[start++] & 0xFF);
            }
        }
        return new int[]{der[offset] & 0xFF, start, length};
    }

    private static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        return bytes[0] == 0 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    private static String b64url(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    private static byte[] bytes(int length, int start) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (start + i);
        }
        return data;
    }
}
