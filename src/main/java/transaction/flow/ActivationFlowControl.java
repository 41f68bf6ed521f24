/*
 * Stateful driver of one account activation against the server, keeping each step's output in
 * fields for the next step. init builds the SSL context, client, JWE encrypter, new Account and
 * key store session. confirm adds the PIN bytes, salt, nonce, method set and transaction. finish
 * decrypts the returned secrets, stores them, authorizes the transaction, and saves the account
 * type and the account. reset wipes the PIN buffers, deletes temporary keys and drops most fields,
 * but leaves clientNonce, authMethods and sslPinned as they were.
 */
package transaction.flow;

import api.client.BaseApiClient;
import api.response.ApiException2;

import app.account.Account;
import app.account.AccountTypeConfig;
import app.account.AccountTypeManager;
import app.account.AccountVault;
import app.account.KeyStoreHolder;
import app.config.AccountTypeDefinition;
import app.activation.ActivationClient;
import app.activation.ActivationInitResponse;
import app.activation.ConfirmResponse;
import app.activation.TransactionResponse;
import auth.CmPinAuthentication;
import app.core.CmsdkCore;
import app.crypto.CryptoConfig;
import app.crypto.CryptoException;
import app.crypto.KeyStoreUtils;
import app.jwe.JweEncrypter;
import app.jwe.JweEncrypterFactory;
import app.jwe.JweException;
import app.log.Log2;
import app.otp.DecryptParams;
import app.otp.DecryptedData;
import app.secure.KeyUnwrapper;
import app.security.ClientKeysStorage;
import app.security.StorageException;
import app.security2.AuthenticationMethod;
import app.security2.LoggingComponent;
import app.security2.SdkException;
import app.security2.SdkUtils;
import app.security3.CredentialStore;
import app.strings.TlsContextProvider;
import crypto.Decryptor;
import crypto.DecryptorFactory;
import security.biometric.BiometricChecker;
import security.biometric.TalsecBridge;
import storage.SettingsStorage;

import com.zallador.casemobilesdk.object.CMTransaction;

import android.content.Context;
import android.util.Pair;

import androidx.biometric.BiometricManager;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.EnumSet;

import javax.crypto.SecretKey;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Activation runs in this order: initActivation, optionally verifyActivationCode, then
 * confirmActivation, then finishActivation. A failed precondition check calls reset and throws,
 * so the whole sequence has to start again from init.
 */
public class ActivationFlowControl extends LoggingComponent {

    private final Context appContext;
    private final BiometricChecker biometricHelper;

    private CMTransaction transaction;
    /**
     * UTF-8 bytes of the PIN from confirm. They are handed to submitData and nulled once finish
     * has decrypted, or on reset.
     */
    private byte[] pinBytes;
    private byte[] pinSalt;
    /**
     * Server nonce from confirm, used for decryption and when storing the password secret; reset
     * does not clear it.
     */
    private byte[] clientNonce;
    private EnumSet<AuthenticationMethod> authMethods;
    private AccountTypeConfig initParams;
    private CredentialStore.KeystoreOperations keyStoreSession;
    private ActivationClient activationClient;
    private Account activationRequest;
    private JweEncrypter jweEncrypter;
    /**
     * False only when init got a KeyStoreHolder outside test mode. When true, confirm sends a CSR
     * and checks the returned certificate.
     */
    private boolean sslPinned;
    private SSLContext sslContext;

    public ActivationFlowControl(Context context) {
        appContext = context.getApplicationContext();
        biometricHelper = new BiometricChecker(context);
    }

    /**
     * Picks the step name sent with the authorization in finish. With the PIN required but not yet
     * set, a zero-length PIN gives "confirm" and a 4-byte PIN gives "setPin". If the PIN is not
     * required or is already set, the result is "authorize" at any length.
     */
    private String resolveStepName(CryptoConfig cryptoParams, int pinLength) {
        if (pinLength == 0 && cryptoParams.isPinRequired() && !cryptoParams.isPinSet()) {
            return "confirm";
        } else if (cryptoParams.isPinRequired() && !cryptoParams.isPinSet()) {
            return "setPin";
        } else {
            return "authorize";
        }
    }

    /**
     * Client key managers are built only when a KeyStoreHolder is given; with null the context
     * gets no client keys. Certificates are looked up by the account type name.
     */
    private SSLContext createSslContext(AccountTypeConfig params, KeyStoreHolder allowInvalidCert) throws StorageException {
        KeyManager[] keyManagers =
                allowInvalidCert != null ? ClientKeysStorage.createKeyManagers(allowInvalidCert.getKeyStore()) : null;
        TlsContextProvider certificates = CmsdkCore.getCertificates(params.getTypeName());
        return SdkUtils.createSslContext(certificates, keyManagers);
    }

    /**
     * The client is stored before the network call so that reset can drop it on failure. Any
     * StorageException or ApiException2 resets all state and is rethrown.
     */
    private JSONObject startActivation(String purpose, String domain, AccountTypeConfig params, SettingsStorage.StorageType storageID) throws ApiException2, StorageException {
        JSONObject records;
        initParams = params;
        AccountTypeDefinition pendingCredentialManager = params.getDefinition();
        ActivationClient client = new ActivationClient(
                pendingCredentialManager.settings.baseUrl, params.getEndpoint(), sslContext, CmsdkCore.getSessionConfig());
        activationClient = client;
        try {
            ActivationInitResponse initResponse = client.startSession(domain, ActivationFactory.defaultFlow(), purpose);
            String instanceId = initResponse.getInstanceId();
            jweEncrypter = JweEncrypterFactory.create(initResponse.getEncryptionKey());
            // The account id combines the server's instance id with the type name, and the session
            // is created for this new account, which is not yet saved.
            activationRequest = new Account(Account.buildAccountId(instanceId, params.getTypeName()), storageID);
            CredentialStore.KeystoreOperations fingerprintKey = ActivationFactory.createSession(appContext, activationRequest);
            keyStoreSession = fingerprintKey;
            // The instance id and crypto config are written into the session, and later steps read
            // them back from there.
            fingerprintKey.setInstanceId(instanceId);
            keyStoreSession.setCryptoParams(initResponse.getCryptoConfig());
            records = initResponse.getJson();
        } catch (StorageException | ApiException2 e) {
            Log2.warning("FLOW:CMActivationFlowControl", "Activation initialization failed");
            // reset also drops the client stored just above and any session already created.
            reset();
            throw e;
        }
        return records;
    }

    /**
     * NO_PIN is rejected outright. When pickPreferred finds a method in the set, the device must
     * be able to authenticate with biometrics or IllegalStateException is thrown.
     */
    private void validateAuthMethods(EnumSet<AuthenticationMethod> methods) {
        if (methods.contains(AuthenticationMethod.NO_PIN)) {
            throw new IllegalArgumentException("`AuthenticationMethod.NO_PIN` is not supported in this step of activation.");
        }
        AuthenticationMethod preferredMethod = AuthenticationMethod.pickPreferred(methods);
        if (preferredMethod != null && !isBiometricAvailable()) {
            throw new IllegalStateException("Cannot request activation of biometrics if no biometrics are enrolled in system.");
        }
    }

    private boolean isBiometricAvailable() {
        BiometricManager biometricManager = BiometricManager.from(appContext);
        return biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * Null text passes through unchanged, and without an encrypter the plain text is returned, so
     * a null PIN is sent as null. A JweException becomes CryptoException -8884.
     */
    private String encryptWithJwe(String plainText) throws CryptoException {
        if (jweEncrypter == null || plainText == null) {
            return plainText;
        }
        try {
            return jweEncrypter.encrypt(plainText);
        } catch (JweException e) {
            throw new CryptoException(-8884, "JWE encryption failed.");
        }
    }

    /**
     * Runs both key checks on the session when one exists. Their results are not used, and only a
     * StorageException with code -7778 is swallowed.
     */
    private void releaseSession() throws StorageException {
        if (keyStoreSession != null) {
            cancelSession();
            closeSession();
        }
    }

    private void closeSession() throws StorageException {
        try {
            keyStoreSession.hasValidTemporaryKey();
        } catch (StorageException e) {
            if (e.getCode() != -7778) {
                throw e;
            }
        }
    }

    private void cancelSession() throws StorageException {
        try {
            keyStoreSession.hasTemporaryKey();
        } catch (StorageException e) {
            if (e.getCode() != -7778) {
                throw e;
            }
        }
    }

    public Pair<String, JSONObject> finishActivation(CmPinAuthentication cmPinAuth, JSONObject response) throws CryptoException, StorageException, ApiException2 {
        JSONObject json;
        log("FLOW:CMActivationFlowControl", "finish()");
        // Needs every value set by init and confirm. If any is missing, all state is reset and the
        // caller must start again from init.
        if (!isReadyToFinish()) {
            reset();
            throw new IllegalStateException("confirm() must be called before finish()");
        }
        try {
            // Decryption uses the session's private key, the PIN bytes and the server nonce, with
            // the salt and method set passed in DecryptParams.
            KeyPair persistentKeyPair = keyStoreSession.getKeyPair();
            CryptoConfig params = keyStoreSession.getCryptoParams();
            Decryptor decryptor = DecryptorFactory.createDecryptor(params);
            DecryptParams decParams = new DecryptParams(pinSalt, authMethods);
            DecryptedData entry =
                    decryptor.decrypt(persistentKeyPair.getPrivate(), pinBytes, clientNonce, decParams);
            // The PIN buffers are dropped right after decryption. If a later step fails, calling
            // finish again fails the readiness check, resets and throws.
            TalsecBridge.submitData(pinBytes);
            TalsecBridge.submitData(pinSalt);
            pinBytes = null;
            pinSalt = null;
            // PIN secrets are stored only when both are present; confirm adds PIN to authMethods.
            // The AES key is derived from the two secrets and set on the session.
            if (authMethods.contains(AuthenticationMethod.PIN) && entry.getPasswordSecret() != null && entry.getEncryptedSecret() != null) {
                keyStoreSession.storeEncryptedSecret(entry.getEncryptedSecret());
                keyStoreSession.storePasswordSecret(entry.getPasswordSecret(), cmPinAuth, clientNonce);
                KeyUnwrapper unwrapper = new KeyUnwrapper(params);
                SecretKey aesKey =
                        unwrapper.deriveAesKey(entry.getPasswordSecret(), entry.getEncryptedSecret(), true);
                keyStoreSession.setSecretKey(aesKey);
            }
            // With no preferred method the fingerprint secret is cleared; otherwise the decrypted
            // fingerprint secret is stored under that method.
            AuthenticationMethod preferredMethod = AuthenticationMethod.pickPreferred(authMethods);
            if (preferredMethod == null) {
                keyStoreSession.clearFingerprintSecret();
            } else {
                keyStoreSession.storeFingerprintSecret(entry.getFingerprintSecret(), preferredMethod);
            }
            entry.clear();
            // The step name depends on the length of the PIN given to finish, not on the PIN kept
            // from confirm.
            String purpose = resolveStepName(params, cmPinAuth.getPinBytes().length);
            // A new SSL context is built from the session's key managers and the certificates for
            // the account's domain; the context from init is not reused.
            SSLContext sslContext =
                    SdkUtils.createSslContext(CmsdkCore.getCertificates(activationRequest.getDomain()), keyStoreSession.getKeyManagers());
            TransactionManager commandClient =
                    new TransactionManager(keyStoreSession, initParams.getDefinition(), initParams.getEndpoint(), sslContext);
            TransactionResponse response2 = commandClient.authorizeWithKey(transaction, purpose, cmPinAuth, null, response, jweEncrypter);
            // Only after the server authorizes do the account type, the session commit and the
            // account get saved, in that order.
            AccountTypeManager registry = new AccountTypeManager(appContext);
            registry.saveAccountType(initParams);
            keyStoreSession.commitChanges();
            AccountVault store = AccountVault.getDefaultInstance(appContext);
            store.saveAccount(activationRequest);
            // The codename is read before reset, because reset nulls activationRequest.
            String id = activationRequest.getCodename();
            reset();
            if (response2.getJson() != null) {
                json = response2.getJson();
            } else {
                json = null;
            }
            return Pair.create(id, json);
        } catch (CryptoException | StorageException | ApiException2 e) {
            Log2.warning("FLOW:CMActivationFlowControl", "Activation finishing failed");
            keyStoreSession.clearEncryptedSecret();
            keyStoreSession.resetKeys();
            keyStoreSession.clearPasswordData();
            throw e;
        }
    }

    /**
     * Needs only a session and a client from init. The code is JWE-encrypted when init set up an
     * encrypter.
     */
    public JSONObject verifyActivationCode(String code, int type) throws ApiException2, StorageException, CryptoException {
        if (!isInitialized()) {
            reset();
            throw new IllegalStateException("init*() must be called before verifyActivationCode()");
        }
        String sessionId = keyStoreSession.getInstanceId();
        String encryptedCode = encryptWithJwe(code);
        return activationClient.verifyCode(sessionId, ActivationFactory.defaultFlow(), encryptedCode, type).getJson();
    }

    public JSONObject confirmActivation(String code, String pin, int ttl, EnumSet<AuthenticationMethod> authMethods) throws SdkException {
        log("FLOW:CMActivationFlowControl", "confirm()");
        // A missing init value resets everything and throws; the argument errors below throw
        // without resetting.
        if (keyStoreSession == null || activationRequest == null || initParams == null || activationClient == null) {
            reset();
            throw new IllegalStateException("init*() must be called before confirm()");
        }
        validateAuthMethods(authMethods);
        String instanceId = keyStoreSession.getInstanceId();
        // ttl must be 0, 1, 2, 5 or 7. With 5, no PIN is kept or sent.
        if (!(ttl == 0 || ttl == 1 || ttl == 2 || ttl == 5 || ttl == 7)) {
            throw new IllegalArgumentException("Invalid activation code type.");
        }
        if (ttl == 5) {
            pin = null;
        }
        // The previous PIN buffer goes to submitData before the new PIN is encoded as UTF-8 bytes.
        if (pin != null) {
            TalsecBridge.submitData(pinBytes);
            pinBytes = SdkUtils.charsToUtf8(pin.toCharArray());
        }

        try {
            byte[] csrData = null;
            // When pinned, a temporary key pair is generated and a DER-encoded CSR naming the
            // instance id is sent; otherwise no CSR goes out.
            if (sslPinned) {
                KeyPair temporaryKeyPair = keyStoreSession.generateTemporaryKeyPair(appContext);
                csrData = KeyStoreUtils.toDerBytes(KeyStoreUtils.createCsr(instanceId, temporaryKeyPair));
            }

            // Every confirm generates a new persistent key pair and sends its encoded public key
            // to the server.
            KeyPair activationKeyPair = keyStoreSession.generatePersistentKeyPair(appContext);

            ConfirmResponse confirmResponse = activationClient.sendConfirmation(
                    instanceId, ActivationFactory.defaultFlow(),
                    code, encryptWithJwe(pin), ttl, csrData, activationKeyPair.getPublic().getEncoded(), authMethods);

            // The returned certificate is checked against the instance id and stored as the
            // temporary certificate only when pinned, present, and not on a mock server.
            if (sslPinned && confirmResponse.getCertificateData() != null && !CmsdkCore.getConfig().isMockServer()) {
                KeyStoreUtils.validateChain(confirmResponse.getCertificateData(), new String[]{instanceId});
                X509Certificate certificate = KeyStoreUtils.parseCertificate(confirmResponse.getCertificateData());
                keyStoreSession.updateTemporaryCertificate(certificate);
            }

            // BIOMETRICS is swapped for the concrete type the device reports, changing the
            // caller's set in place. If no type is found, SdkException -4443 is thrown.
            if (authMethods.contains(AuthenticationMethod.BIOMETRICS)) {
                AuthenticationMethod manager =
                        biometricHelper.getBiometricType();
                if (manager == null) {
                    throw new SdkException(-4443,
                            "Attempt to determine biometry type has failed.");
                }
                authMethods.add(manager);
                authMethods.remove(AuthenticationMethod.BIOMETRICS);
            }

            pinSalt = confirmResponse.getSalt();
            clientNonce = confirmResponse.getNonce();
            // The field holds the caller's own set, and PIN is then added to it. For example, a
            // passed {FINGERPRINT} becomes {FINGERPRINT, PIN} for both the caller and finish.
            this.authMethods = authMethods;
            authMethods.add(AuthenticationMethod.PIN);
            transaction = confirmResponse.getTransaction();

            return confirmResponse.getResponse() != null ? confirmResponse.getResponse() : null;
        } catch (StorageException | CryptoException | ApiException2 e) {
            Log2.warning("FLOW:CMActivationFlowControl", "Activation confirmation failed");
            transaction = null;
            pinSalt = null;
            pinBytes = null;
            clientNonce = null;
            releaseSession();
            throw e;
        }
    }

    /**
     * Each init starts with reset, which abandons any activation in progress. The SSL context must
     * be set before startActivation, because the client is built from it.
     */
    public JSONObject initActivation(String purpose, AccountTypeConfig params, KeyStoreHolder allowInvalidCert, SettingsStorage.StorageType storageID) throws ApiException2, StorageException {
        log("FLOW:CMActivationFlowControl", "initActivation()");
        reset();
        sslContext = createSslContext(params, allowInvalidCert);
        String domain = null;
        JSONObject startActivation = startActivation(purpose, domain, params, storageID);
        boolean pinned;
        // Pinning is off only when a holder is given outside test mode, and then the session uses
        // the holder's key store. With no holder, or a holder in test mode, pinning stays on.
        if (allowInvalidCert != null && !allowInvalidCert.isTestMode()) {
            pinned = false;
        } else {
            pinned = true;
        }
        sslPinned = pinned;
        if (!pinned) {
            keyStoreSession.setKeyStore(allowInvalidCert.getKeyStore());
        }
        return startActivation;
    }

    /**
     * Clears the shared API session and the PIN buffers, then deletes the session's temporary keys
     * before the key checks, and finally drops the remaining references.
     */
    protected void reset() throws StorageException {
        log("FLOW:CMActivationFlowControl", "reset()");
        BaseApiClient.clearSession();
        if (pinBytes != null) {
            TalsecBridge.submitData(pinBytes);
            pinBytes = null;
        }
        if (pinSalt != null) {
            TalsecBridge.submitData(pinSalt);
            pinSalt = null;
        }
        if (keyStoreSession != null) {
            keyStoreSession.deleteTemporaryKeys();
            releaseSession();
            keyStoreSession = null;
        }
        sslContext = null;
        transaction = null;
        activationClient = null;
        initParams = null;
        activationRequest = null;
        jweEncrypter = null;
    }

    /**
     * The minimum state verifyActivationCode needs.
     */
    private boolean isInitialized() {
        return keyStoreSession != null
                && activationClient != null;
    }

    /**
     * Only a successful init followed by confirm sets all of these; a reset or a failed confirm
     * clears at least one.
     */
    private boolean isReadyToFinish() {
        return transaction != null
                && pinBytes != null
                && keyStoreSession != null
                && initParams != null
                && pinSalt != null
                && activationRequest != null
                && clientNonce != null;
    }
}
