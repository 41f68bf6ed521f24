/*
 * Runs account maintenance for one account against the server and the device's stored credentials:
 * instance properties, push token, instance count, deactivation, device certificate renewal and
 * local wipe. Each server call names the device by the instance ID from the credential store and
 * passes a flow descriptor from ActivationFactory. Property reads build that descriptor from the
 * available authentication methods; the other calls use the default flow. The credential store and
 * the keystore-operations object are both created from the same context and account at
 * construction. The certificate and push-token paths change local state only after the server call
 * returns.
 */
package transaction.flow;

import android.content.Context;

import api.client.ApiClient;
import api.response.ApiException2;

import app.account.Account;
import app.account.AccountTypeConfig;
import app.account.AccountVault;
import app.account.PushProvider;
import app.config.AccountTypeDefinition;
import app.core.CmsdkCore;
import app.crypto.CryptoException;
import app.crypto.KeyStoreUtils;
import app.flow.FlowSpec;
import app.log.Log2;
import app.security.StorageException;
import app.security2.AuthenticationMethod;
import app.security2.LoggingComponent;
import app.security2.SdkException;
import app.security2.SdkUtils;
import app.security3.CredentialStore;
import app.security3.CredentialStore.KeystoreOperations;

import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.EnumSet;

import org.json.JSONObject;

public class MaintenanceControl extends LoggingComponent {

  private final String tag = "FLOW:MaintenanceControl";

  private final CredentialStore deviceKeys;
  private final Account session;
  private final Context context;

  private final ApiClient apiClient;

  private final KeystoreOperations deviceState;

  public MaintenanceControl(Context context, Account session)
      throws StorageException {
    // Only the application context is kept, so this object doesn't hold on to an activity. The
    // storage objects below are still created from the context that was passed in.
    this.context = context.getApplicationContext();
    this.session = session;

    this.deviceKeys = ActivationFactory.createStorageFor(context, session);
    this.deviceState = ActivationFactory.createSession(context, session);

    AccountTypeConfig config = session.getAccountTypeConfig(this.context);
    AccountTypeDefinition definition = config.getDefinition();

    // The client combines the account type's base URL, its endpoint and an SSL context built for
    // this account.
    this.apiClient = new ApiClient(definition.endpointConfig.baseUrl,
        config.getEndpoint(), session.createSslContext(this.context),
        CmsdkCore.getSessionConfig());
  }

  private void refreshRegistration() throws StorageException {
    AccountVault.getDefaultInstance(this.context)
        .removeAccount(this.session.getCodename());
  }

  /**
   * Each step that throws StorageException is wrapped on its own, so one failure is logged and the
   * remaining clears still run. commitChanges comes last so it follows every preceding change.
   */
  private void runMaintenanceTasks() {
    try {
      this.deviceState.clearEncryptedSecret();
    } catch (StorageException throwable) {
      Log2.error(tag, throwable);
    }

    try {
      this.deviceState.clearFingerprintSecret();
    } catch (StorageException throwable) {
      Log2.error(tag, throwable);
    }

    this.deviceState.resetKeys();

    this.deviceState.clearSecret();

    this.deviceState.clearInstanceId();

    this.deviceState.clearTemporaryData();

    this.deviceState.clearPasswordData();

    this.deviceState.clearFingerprintKeyId();

    try {
      this.deviceState.hasValidPersistentKey();
    } catch (StorageException throwable) {
      Log2.error(tag, throwable);
    }

    try {
      this.deviceState.hasValidTemporaryKey();
    } catch (StorageException throwable) {
      Log2.error(tag, throwable);
    }

    try {
      this.deviceState.hasPersistentKey();
    } catch (StorageException throwable) {
      Log2.error(tag, throwable);
    }

    try {
      this.deviceState.hasTemporaryKey();
    } catch (StorageException throwable) {
      Log2.error(tag, throwable);
    }

    try {
      this.deviceState.commitChanges();
    } catch (StorageException throwable) {
      Log2.error(tag, throwable);
    }
  }

  public JSONObject getInstanceProperty(final String[] properties)
      throws ApiException2, StorageException {
    this.log(this.tag, "getInstanceProperty()");
    // The set always holds PIN and adds the fingerprint modality only when the store reports one,
    // giving either {PIN} or {PIN, fingerprint modality}. The resulting flow is sent with the
    // request.
    EnumSet<AuthenticationMethod> authenticationMethods = EnumSet.noneOf(AuthenticationMethod.class);
    if(this.deviceKeys.hasFingerprintModality())
      authenticationMethods.add(this.deviceKeys.getFingerprintModality());
    authenticationMethods.add(AuthenticationMethod.PIN);
    FlowSpec flow = ActivationFactory.flowFor(authenticationMethods);
    return this.apiClient.getInstanceProperties(this.deviceKeys.getInstanceId(),
        flow, properties);
  }

  /**
   * The account is removed from the vault first, then local secrets and keys are cleared, then the
   * session's services. A failure to remove the account is logged and doesn't stop the wipe.
   */
  public void startMaintenance() {
    try {
      this.refreshRegistration();
    } catch (StorageException throwable) {
      Log2.error(tag, throwable);
    }
    this.runMaintenanceTasks();
    this.session.clearServices();
  }

  public void updateInstanceProperty(final String property, final String value)
      throws ApiException2, StorageException {
    this.log(this.tag, "updateInstanceProperty()");
    String propertyValue = value;
    // Values over 128 characters are cut rather than rejected; a 200-character value sends only
    // characters 0 to 127. A null value throws NullPointerException here.
    if (propertyValue.length() > 128) {
      Log2.logDebug(tag, "Property value too long (max 128 characters).");
      propertyValue = propertyValue.substring(0, 128);
    }
    this.apiClient.setInstanceProperty(this.deviceKeys.getInstanceId(),
        ActivationFactory.defaultFlow(), property, propertyValue);
  }

  public void deactivateOnline(final String activationDetails,
      final boolean confirmDeactivate) throws ApiException2, StorageException {
    this.log(this.tag, "deactivateOnline()");
    String instanceId = this.deviceKeys.getInstanceId();
    this.apiClient.deactivate(instanceId, ActivationFactory.defaultFlow(),
        activationDetails, confirmDeactivate);
  }

  public boolean updatePushToken(final String pushToken,
      final PushProvider pushProvider) throws ApiException2, StorageException {
    this.log(this.tag, "updatePushToken()");

    // The server is updated first. If this throws, the stored alias and commit below are skipped
    // and local state stays as it was.
    this.apiClient
        .updatePushToken(this.deviceKeys.getInstanceId(), ActivationFactory.defaultFlow(), pushToken, pushProvider);

    deviceState.setKeyAlias(pushToken);
    deviceState.commitChanges();

    // Returns true on every normal completion; failure is reported only by exception.
    return true;
  }

  public long getCertificateValidity() {
    // Any exception while reading the certificate is logged and treated as no certificate.
    Certificate certificate = null;
    try {
      certificate = this.deviceKeys.getCertificate();
    } catch (Exception exception) {
      Log2.error(tag, exception);
    }
    if (certificate != null && certificate instanceof X509Certificate) {
      X509Certificate x509Certificate = (X509Certificate) certificate;
      Date certificateNotAfter = x509Certificate.getNotAfter();
      return (SdkUtils.daysBetween(new Date(), certificateNotAfter));
    }
    // Long.MIN_VALUE marks that no X.509 certificate was available, which keeps it apart from any
    // real day count.
    return Long.MIN_VALUE;
  }

  public int getInstancesCount() throws ApiException2, StorageException {
    this.log(this.tag, "getInstancesCount()");
    return this.apiClient.countInstances(this.deviceKeys.getInstanceId(),
        ActivationFactory.defaultFlow());
  }

  public void updateDeviceCertificate()
      throws CryptoException, ApiException2, StorageException {
    this.log(this.tag, "updateDeviceCertificate()");
    try {
      // The new key pair is temporary. Its public key goes into a certificate signing request tied
      // to the instance ID, which is DER-encoded for the request.
      KeyPair keyPair = this.deviceState.generateTemporaryKeyPair(this.context);
      final byte[] cborRequest = KeyStoreUtils.toDerBytes(KeyStoreUtils
          .createCsr(this.deviceKeys.getInstanceId(), keyPair));
      final X509Certificate certificateParsed = KeyStoreUtils
          .parseCertificate(this.apiClient
              .issueCertificate(this.deviceKeys.getInstanceId(), ActivationFactory.defaultFlow(),
                  cborRequest).getCertificate());
      // The keys are committed and the services cleared only after the certificate has been
      // stored successfully.
      this.deviceState.updateTemporaryCertificate(certificateParsed);
      this.deviceState.commitChanges();
      this.session.clearServices();
    } catch (SdkException exception) {
      // Only an SdkException triggers removal of the temporary keys before it is rethrown.
      // Exceptions not of that type propagate without this cleanup.
      this.deviceState.deleteTemporaryKeys();
      throw exception;
    }
  }
}
