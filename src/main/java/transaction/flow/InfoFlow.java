/*
 * Fetches system properties from the server over a TLS context built once in the constructor.
 */
package transaction.flow;

import api.response.ApiException2;

import app.account.KeyStoreHolder;
import app.config.AccountTypeDefinition;
import app.activation.InfoClient;
import app.core.CmsdkCore;
import app.policy.SecurityPolicy;
import app.security.ClientKeysStorage;
import app.security.StorageException;
import app.security2.LoggingComponent;
import app.security2.SdkUtils;
import app.strings.TlsContextProvider;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class InfoFlow extends LoggingComponent
{
    private final InfoClient infoClient;

    /**
     * The SSL context uses the certificates looked up by takeId and adds client key managers only
     * when a KeyStoreHolder is given; the client targets the definition's base URL and serviceId.
     */
    public InfoFlow(AccountTypeDefinition credentialManager, KeyStoreHolder allowInvalidCert, String takeId, String serviceId) throws StorageException
    {
        KeyManager[] keyManagers =
                allowInvalidCert != null ? ClientKeysStorage.createKeyManagers(allowInvalidCert.getKeyStore()) : null;
        TlsContextProvider certificates = CmsdkCore.getCertificates(takeId);
        SSLContext sslContext = SdkUtils.createSslContext(certificates, keyManagers);
        infoClient = new InfoClient(credentialManager.settings.baseUrl, serviceId, sslContext, CmsdkCore.getSessionConfig());
    }

    /**
     * Each request carries the shared default policy, which defaultFlow refreshes before returning
     * it.
     */
    public JSONObject getSystemProperty(String[] propertyKeys) throws ApiException2
    {
        log("FLOW:CMInfoControl", "getSystemProperty()");
        SecurityPolicy flow = ActivationFactory.defaultFlow();
        return infoClient.fetchSystemProperties(flow, propertyKeys);
    }

}
