package app.auth;

import android.content.Context;
import android.util.Base64;

import timber.log.Timber;

import app.account.AccountTypeConfig;
import app.account.KeyStoreHolder;
import app.config.AccountTypeDefinition;
import app.security.StorageException;
import app.spoc.settings.ConfigClient;
import app.spoc.settings.ConfigSnapshot;
import Outcomes.EitherKt;

/**
 * Builds the server configuration and the optional PKCS#12 key store from the config of the domain
 * saved in AppPreferences. Each method creates its own ConfigClient and looks up that domain; a
 * client that cannot be created, or a missing config, throws RuntimeException.
 */
public class ServiceFactory {


  /**
   * Every exception, including the domain-lookup failures above and Base64 decode errors, is
   * caught and logged, so null means either that no defaultPkcs12 is configured or that loading
   * failed.
   */
  static KeyStoreHolder loadPkcs12Config(Context context) {
    try {
      ConfigClient client = EitherKt.getOrElse(ConfigClient.create(context), ServiceFactory::unavailableSpocManager);
      String domain = AppPreferences.getInstance(context).getTmpDomain();
      ConfigSnapshot config = client.getConfig(domain);
      if (config == null) {
        throw new RuntimeException("SpocConfig not found for domain: " + domain);
      }

      String defaultPkcs12 = config.getOptString("defaultPkcs12");
      if (defaultPkcs12 == null || defaultPkcs12.isEmpty()) {
        return null;
      }

      // NO_WRAP decoding expects the stored value as one unbroken Base64 string.
      byte[] pkcs12Data = Base64.decode(defaultPkcs12, Base64.NO_WRAP);
      String pkcs12Pass = config.getOptString("pkcs12Passwd");

      return new KeyStoreHolder(pkcs12Data, pkcs12Pass, true);

    } catch (Exception e) {
      Timber.e(e);
    }

    return null;
  }

  static AccountTypeDefinition buildServerConfig(Context context) throws StorageException {
    ConfigClient client = EitherKt.getOrElse(ConfigClient.create(context), ServiceFactory::unavailableSpocConfig);
    String domain = AppPreferences.getInstance(context).getTmpDomain();
    ConfigSnapshot config = client.getConfig(domain);
    if (config == null) {
      throw new RuntimeException("SpocConfig not found for domain: " + domain);
    }

    String serverUrl = config.getOptString("serverNoAuth");
    String serverAuthUrl = config.getOptString("serverAuth");

    // Both base URLs get "/casems/v4.1/" appended. Example: a serverNoAuth value of "S" becomes
    // "S/casems/v4.1/".
    AccountTypeDefinition.ServerClientBuilder builder = new AccountTypeDefinition.ServerClientBuilder(serverUrl + "/casems/v4.1/", serverAuthUrl + "/casems/v4.1/");
    return new AccountTypeDefinition(builder);
  }

  static AccountTypeConfig createClient(
      final Context context, final String domain) throws StorageException {
    // The server URLs come from the domain saved in preferences; the domain argument is only
    // passed on to AccountTypeConfig.
    AccountTypeDefinition config = buildServerConfig(context);
    return new AccountTypeConfig(domain, config, null);
  }

  private static Object unavailableSpocManager(Object problem) {
    throw new RuntimeException("Failed to create SpocManager instance.");
  }

  private static Object unavailableSpocConfig(Object problem) {
    throw new RuntimeException("Failed to create SpocManager instance.");
  }
}
