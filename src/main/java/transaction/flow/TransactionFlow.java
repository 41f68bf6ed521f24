/*
 * Drives a two-step internal transaction with the server. Registration sends a new public key and
 * stores the returned key data and signing key; authorization then completes the transaction using
 * the device state's keys. Progress lives in two fields: the flow is idle when the manager and the
 * transaction are both null, awaiting authorization when only the transaction is set, and in
 * flight while a manager exists. Each entry point asserts the state it needs and throws
 * IllegalStateException otherwise, and reset() deletes temporary keys and returns the flow to
 * idle. Decryption is allowed once the decryption session reports it is ready.
 */
package transaction.flow;

import com.zallador.casemobilesdk.object.CMTransaction;

import app.account.Account;
import app.otp.DecryptParams;
import app.otp.DecryptedData;
import app.security2.AuthenticationMethod;
import app.security3.CredentialStore;
import app.security3.CredentialStore.KeystoreOperations;

import crypto.DecryptionSession;

import app.jwe.JweEncrypter;
import app.config.AccountTypeDefinition;
import api.request.ContextData;
import api.request.TransactionTypeParams;
import api.result.InitiateResult;
import api.result.TransactionResult;
import app.jwe.JweEncrypterFactory;
import app.security.StorageException;
import api.response.ApiException2;
import auth.AuthCallback;
import auth.CmPinAuthentication;
import app.crypto.CryptoException;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.EnumSet;

import javax.crypto.SecretKey;
import javax.net.ssl.SSLContext;

class TransactionFlow {

  private final Account session;
  private final CredentialStore deviceKeys;
  private final KeystoreOperations deviceState;
  private final DecryptionSession secureStorage;
  private final SSLContext sslContext;
  private final AccountTypeDefinition config;
  private final String endpoint;

  /**
   * Non-null only while a server exchange is under way. While it is set, the flow is neither idle
   * nor awaiting.
   */
  private TransactionManager transactionManager;
  private final CMTransaction.TransactionType transactionType;
  private CMTransaction transaction;
  private final EnumSet<AuthenticationMethod> authMethods;

  /**
   * Set by initiateTransaction and left untouched by storeSigningKey and reset, so
   * completeAuthorization reuses the encrypter from beginRegistration.
   */
  private JweEncrypter responseDecryptor;

  TransactionFlow(Account session, CredentialStore deviceKeys,
      KeystoreOperations deviceState, DecryptionSession secureStorage,
      SSLContext sslContext, AccountTypeDefinition config, String endpoint,
      CMTransaction.TransactionType transactionType, EnumSet<AuthenticationMethod> authMethods) {
    this.session = session;
    this.sslContext = sslContext;
    this.config = config;
    this.endpoint = endpoint;
    this.transactionType = transactionType;
    this.authMethods = authMethods;
    this.deviceKeys = deviceKeys;
    this.deviceState = deviceState;
    this.secureStorage = secureStorage;
  }

  private ContextData extractContextData(final TransactionResult result)
      throws StorageException {
    ContextData contextData = result.getContextData();
    if (contextData == null
        || contextData.getTransaction() == null || contextData.getKeyData() == null) {
      // Reset runs before the throw, so the temporary keys are deleted and the flow is back to
      // idle.
      this.reset();
      throw new IllegalStateException(
          "Context specific data does not contain required values");
    }
    return contextData;
  }

  private void assertTransactionOpen() {
    if (!this.isAwaitingTransaction()) {
      throw invalidStateError();
    }
  }

  private void storeSigningKey(final PrivateKey privateKey,
      final CmPinAuthentication authCallback, final ContextData contextData)
      throws CryptoException, StorageException {
    DecryptParams params = new DecryptParams(contextData.getKeyData(),
        this.authMethods);
    SecretKey secretKey = this.deviceKeys.deriveHmacKey(authCallback);
    this.secureStorage.setParams(params);
    this.secureStorage.setSecretKey(secretKey);
    this.secureStorage.setPrivateKey(privateKey);
    // Taking the transaction from the context data and dropping the manager moves the flow into
    // the awaiting state that completeAuthorization checks for.
    this.transaction = contextData.getTransaction();
    this.transactionManager = null;
  }

  private void assertReady() {
    if (!this.isReady()) {
      throw invalidStateError();
    }
  }

  private void assertIdle() {
    if (!this.isIdle()) {
      throw invalidStateError();
    }
  }

  private void initiateTransaction() throws ApiException2, StorageException {
    InitiateResult initiateResult = this.transactionManager
        .initiateInternalTransaction(new TransactionTypeParams(this.transactionType));
    this.responseDecryptor = JweEncrypterFactory.create(initiateResult.getEncryptionKey());
    this.transaction = initiateResult.getTransaction();
  }

  void completeAuthorization(final AuthCallback authCallback,
      final String userAction)
      throws StorageException, ApiException2, CryptoException {
    this.assertTransactionOpen();
    // The device state is committed and the session's services cleared before a fresh manager is
    // built. That manager uses the device state as its credential store.
    this.getDeviceState().commitChanges();
    this.session.clearServices();
    this.createTransactionManager(this.getDeviceState());
    // No public key or method is sent here. If this throws, reset is skipped and the manager stays
    // set, so the flow is neither awaiting nor idle until reset() is called.
    this.requestTransaction(userAction, authCallback, null, null);
    this.reset();
  }

  /**
   * Allowed only from idle. initiateTransaction sets the encrypter and transaction that
   * requestTransaction uses. A failure after the manager is created leaves the flow non-idle until
   * reset().
   */
  void beginRegistration(final CmPinAuthentication authCallback,
      final String userAction, final KeyPair keyPair,
      AuthenticationMethod method)
      throws StorageException, ApiException2, CryptoException {
    this.assertIdle();
    // Registration builds its manager over the credential store, whereas completeAuthorization
    // builds it over the device state.
    this.createTransactionManager(this.getDeviceKeys());
    this.initiateTransaction();
    TransactionResult transactionResult = this
        .requestTransaction(userAction, authCallback, keyPair.getPublic(),
            method);
    ContextData contextData = this.extractContextData(transactionResult);
    this.storeSigningKey(keyPair.getPrivate(), authCallback, contextData);
  }

  DecryptedData decrypt() throws CryptoException {
    // Readiness is judged by the decryption session alone, not by the transaction fields.
    this.assertReady();
    return this.secureStorage.decrypt();
  }

  void reset() throws StorageException {
    this.deviceState.deleteTemporaryKeys();
    // Clearing both fields is what makes isIdle true again; the encrypter is kept.
    this.transactionManager = null;
    this.transaction = null;
  }

  private TransactionResult requestTransaction(final String userAction,
      final AuthCallback authCallback, final PublicKey publicKey,
      final AuthenticationMethod method)
      throws CryptoException, ApiException2, StorageException {
    // No content JSON is passed. The encrypter is the one from initiateTransaction, and it stays
    // null if initiateTransaction never ran on this object.
    return this.transactionManager
        .authorizeInternalTransaction(this.transaction,
            userAction, authCallback, publicKey, null, method,
            this.responseDecryptor);
  }

  private void createTransactionManager(CredentialStore credentialStore)
      throws StorageException {
    this.transactionManager = new TransactionManager(credentialStore,
        this.config,
        this.endpoint, this.sslContext);
  }

  private IllegalStateException invalidStateError() {
    return new IllegalStateException(
        "Invalid state for required operation. Call all previous methods.");
  }

  private boolean isAwaitingTransaction() {
    return this.transactionManager == null && this.transaction != null;
  }

  private boolean isReady() {
    return this.secureStorage.isReady();
  }

  private boolean isIdle() {
    return this.transactionManager == null && this.transaction == null;
  }

  CredentialStore getDeviceKeys() throws StorageException {
    return this.deviceKeys;
  }

  KeystoreOperations getDeviceState() throws StorageException {
    return this.deviceState;
  }

}
