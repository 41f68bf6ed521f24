/*
 * Talks to the transaction API for one activated device: listing, fetching, rejecting,
 * acknowledging and authorizing transactions, plus the internal registration transactions used by
 * TransactionFlow. An authorization hashes the transaction data, its decoded ID and the flow key.
 * It signs that hash with an Authenticator sharing this object's credential store and submits both
 * the hash and the signature. Internal authorizations first fill a context-data builder with a PIN
 * block, public key bytes or an authentication method, depending on the user action. Every call
 * names the device by the instance ID read from the credential store at call time.
 */
package transaction.flow;

import android.content.Context;
import android.util.Base64;

import com.zallador.casemobilesdk.object.CMTransaction;

import app.account.Account;
import app.account.AccountTypeConfig;
import app.core.CmsdkCore;
import app.log.Log2;
import app.security.StorageException;
import app.security2.AuthenticationMethod;
import app.security2.LoggingComponent;
import app.security3.CredentialStore;

import api.response.ApiException2;
import app.config.AccountTypeDefinition;
import app.config.UserActions;
import api.client.TransactionApiClient;
import api.request.ContextDataBuilder;
import api.request.TransactionTypeParams;
import api.result.InitiateResult;
import api.result.TransactionResult;
import app.jwe.JweEncrypter;
import app.jwe.JweException;
import app.flow.FlowSpec;
import auth.AuthCallback;
import auth.CmPinAuthentication;
import app.crypto.CryptoException;
import app.crypto.CryptoRegistry;
import app.memory.SecureMemory;

import java.security.PublicKey;
import java.util.Arrays;
import java.util.EnumSet;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class TransactionManager extends LoggingComponent {

  private final String tag = "FLOW:CMTransactionManager";

  private final CredentialStore deviceKeys;
  private final TransactionApiClient apiClient;
  private final Authenticator authenticator;

  public TransactionManager(final Context context, final Account session)
      throws StorageException {
    // Only the account-type lookup uses the application context. The credential store and SSL
    // context are created from the context passed in.
    this(context, session, session.getAccountTypeConfig(context.getApplicationContext()));
  }

  private TransactionManager(Context context,
      Account session, AccountTypeConfig config)
      throws StorageException {
    this(
        ActivationFactory.createStorageFor(context, session),
        config.getDefinition(),
        config.getEndpoint(),
        session.createSslContext(context));
  }

  TransactionManager(CredentialStore deviceStore, AccountTypeDefinition config,
      String endpoint, SSLContext sslContext) {
    this.apiClient = new TransactionApiClient(config.endpointConfig.baseUrl,
        endpoint, sslContext,
        CmsdkCore.getSessionConfig());
    this.deviceKeys = deviceStore;
    // The authenticator shares this credential store, so signatures use the same keys and
    // parameters as the requests.
    this.authenticator = new Authenticator(this.deviceKeys);
  }

  private TransactionResult sendTransactionRequest(final CMTransaction transaction,
      final String userAction, final AuthCallback authCallback,
      final ContextDataBuilder contextData)
      throws CryptoException, ApiException2, StorageException {
    // Always includes PIN, plus the fingerprint modality when the store has one. The flow key is
    // both hashed into the signed data and sent with the request, so both uses must come from this
    // one flow object.
    EnumSet<AuthenticationMethod> authenticationMethods = EnumSet.noneOf(AuthenticationMethod.class);
    if(this.deviceKeys.hasFingerprintModality())
      authenticationMethods.add(this.deviceKeys.getFingerprintModality());
    authenticationMethods.add(AuthenticationMethod.PIN);
    FlowSpec flow = ActivationFactory.flowFor(authenticationMethods);

    // Set from the callback's method before hashing and signing.
    CmsdkCore.getKeyMaterial().setLockType(authCallback.getMethod());
    byte[] signaturePrefix = CryptoRegistry
        .hasherFor(this.deviceKeys.getCryptoParams()).hashThreeParts(transaction
        .getData(), Base64.decode(transaction.getId(), Base64.DEFAULT),
            flow.getFlowKey());

    byte[] authResponse = this.authenticator
        .authenticate(authCallback, signaturePrefix,
            transaction.getCreated().getTime());

    return this.apiClient.submitAuthorization(this.deviceKeys.getInstanceId(), flow,
        transaction.getId(),
        userAction, authCallback.getMethod(), signaturePrefix, authResponse,
        contextData);
  }

  /**
   * The PIN block goes to the server JWE-encrypted with the server's key (the activation passes its
   * encrypter here too). A null encrypter or null input returns the input unchanged. JweException is mapped to
   * CryptoException -8884 without keeping the cause.
   */
  private String decryptIfNeeded(final String encryptedString,
      final JweEncrypter decrypter) throws CryptoException {
    if (decrypter == null || encryptedString == null) {
      return encryptedString;
    }
    try {
      return decrypter.encrypt(encryptedString);
    } catch (JweException jweException) {
      throw new CryptoException(-8884, "JWE encryption failed.");
    }
  }

  TransactionResult authorizeInternalTransaction(final CMTransaction transaction,
      final String userAction, final AuthCallback authCallback,
      final PublicKey publicKey, final JSONObject content, final AuthenticationMethod method,
      final JweEncrypter responseDecrypter)
      throws CryptoException, ApiException2, StorageException {
    this.log(this.tag,
        "authorizeInternalTransaction(" + transaction.getId() + ",PIN)");
    // Both checks run before any key material is read or any request is sent.
    if (!transaction.isInternal()) {
      throw new IllegalArgumentException(
          "Passed transaction is not internal");
    }
    if (!Arrays.asList(UserActions.ALLOWED).contains(userAction)) {
      throw new IllegalArgumentException(
          "Illegal user action passed to method");
    }
    byte[] privateKeyEncoded = null;
    byte[] pinBytes = null;
    ContextDataBuilder builder = new ContextDataBuilder(content);
    if (authCallback instanceof CmPinAuthentication) {
      pinBytes = ((CmPinAuthentication) authCallback).getPinBytes();
    }
    // A PIN block is built only for setPin with a PIN callback and encrypted crypto parameters.
    // The PIN and salt are hashed, Base64-encoded without line breaks, and JWE-encrypted when an
    // encrypter is given. Otherwise, verifyPin and registerSecret carry the public key's encoded
    // bytes when a key is supplied.
    if (pinBytes != null && "setPin".equals(userAction)
        && this.deviceKeys.getCryptoParams().isEncrypted()) {
      privateKeyEncoded = CryptoRegistry
          .keyDerivation(this.deviceKeys.getCryptoParams(), false)
          .hashTwoParts(pinBytes, this.deviceKeys.getSalt());
      builder.setPinBlock(this.decryptIfNeeded(
          Base64.encodeToString(privateKeyEncoded, Base64.NO_WRAP),
          responseDecrypter));
    } else if (("verifyPin".equals(userAction) || "registerSecret".equals(userAction)) && publicKey != null) {
      builder.setKeyBytes(publicKey.getEncoded());
    }

    // registerSecret always adds the method, even when it is null.
    if("registerSecret".equals(userAction)) {
      builder.setAuthMethod(method);
    }

    // The PIN copy is wiped before the request, while the derived value is wiped only after the
    // request returns.
    SecureMemory.clear(pinBytes);
    TransactionResult result = this
        .sendTransactionRequest(transaction, userAction,
            authCallback, builder);
    SecureMemory.clear(privateKeyEncoded);
    return result;
  }

  InitiateResult initiateInternalTransaction(final TransactionTypeParams key)
      throws ApiException2, StorageException {
    this.log(this.tag, "initiateInternalTransaction()");
    return this.apiClient.initiateTransaction(this.deviceKeys.getInstanceId(),
        ActivationFactory.defaultFlow(), key);
  }

  public CMTransaction getTransactionById(final String transactionId,
      final boolean isInternal) throws ApiException2, StorageException {
    this.log(this.tag, "getTransactionById(" + transactionId + ")");
    return this.apiClient
        .fetchTransaction(this.deviceKeys.getInstanceId(), ActivationFactory.defaultFlow(), transactionId,
            isInternal);
  }

  public JSONObject authorizeTransaction(final CMTransaction transaction,
      final AuthCallback authCallback)
      throws CryptoException, ApiException2, StorageException {
    this.log(this.tag, "authorizeTransaction(" + transaction.getId() + ")");
    return this.sendTransactionRequest(transaction, "authorize",
        authCallback, null).getResponse();
  }

  public void acknowledgeInfoMessage(final CMTransaction transaction)
      throws StorageException, ApiException2 {
    if (transaction.getType() != CMTransaction.TransactionType.B_INFO_MESSAGE) {
      throw new IllegalArgumentException(
          "Unsupported value for transaction type enum. Expected " +
              "info message transaction type.");
    }
    FlowSpec flow = ActivationFactory.defaultFlow();
    // Acknowledgement sends no hash, signature or context data and uses NO_PIN, so no callback or
    // authenticator is involved.
    this.apiClient
        .submitAuthorization(this.deviceKeys.getInstanceId(), flow,
            transaction.getId(), "acknowledge",
            AuthenticationMethod.NO_PIN, null, null, null);
  }

  public void rejectTransaction(final CMTransaction transaction, int rejectionCode,
      String rejectionMessage) throws ApiException2, StorageException {
    this.log(this.tag, "rejectTransaction(" + transaction.getId() + "," + rejectionCode + "," + rejectionMessage + ")");
    // Only codes 0 to 3 are accepted; anything else throws before the server is called.
    if ((rejectionCode != 0) && (rejectionCode != 1) &&
        (rejectionCode != 2) && (rejectionCode != 3)) {
      throw new IllegalArgumentException("Invalid rejection code.");
    }
    String reasonDescription = rejectionMessage;
    // A null message passes through unchanged. Messages longer than 256 characters are cut to the
    // first 256.
    if (rejectionMessage != null && rejectionMessage.length() > 256) {
      Log2.logDebug(this.tag,
          "Rejection message too long (max 256 characters).");
      reasonDescription = rejectionMessage.substring(0, 256);
    }
    this.apiClient
        .rejectTransaction(this.deviceKeys.getInstanceId(), ActivationFactory.defaultFlow(),
            transaction.getId(), rejectionCode, reasonDescription);
  }

  public CMTransaction[] getPendingTransactions2(
      final EnumSet<CMTransaction.TransactionType> transactionTypes)
      throws ApiException2, StorageException {
    this.log(this.tag, "getPendingTransactions()");
    return this.apiClient.getPendingTransactions(this.deviceKeys.getInstanceId(),
        transactionTypes, ActivationFactory.defaultFlow());
  }

  TransactionResult authorizeWithKey(final CMTransaction transaction,
      final String userAction, final AuthCallback authCallback,
      final PublicKey publicKey, final JSONObject context,
      final JweEncrypter responseDecrypter)
      throws CryptoException, ApiException2, StorageException {
    // Same as the internal path, with the method taken from the callback.
    return authorizeInternalTransaction(transaction, userAction, authCallback, publicKey,
        context, authCallback.getMethod(), responseDecrypter);
  }

}
