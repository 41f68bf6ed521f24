/*
 * Stores, for each account type, a network configuration as JSON text and a tenant string in
 * preferences, under keys built from the type name, plus a string set that lists the registered
 * types. Reads check that set first, so data saved with the setters is returned only after
 * addAccountType has registered the type. The setters do not register it themselves.
 */
package app.security3;

import android.content.SharedPreferences;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.Log2;
import app.config.AccountTypeDefinition;
import storage.BaseStorage;
import network.NetworkConfigException;

/**
 * Helper class for managing stored account types.
 *
 */
public class AccountTypeStorage extends BaseStorage {

    /**
     * Parse failures are logged and turned into null, so callers get the same result for bad data
     * as for an unregistered type.
     */
    private AccountTypeDefinition parseNetworkConfig(String accountType, String data) {
        try {
            JSONObject networkConfigJson = new JSONObject(data);
            return new AccountTypeDefinition(networkConfigJson);
        } catch (NetworkConfigException | JSONException e) {
            Log2.debug("STG:AccountTypeStorage", "Error while getting network config from storage: " + accountType);
            Log2.error("STG:AccountTypeStorage", e);
            return null;
        }
    }

    public boolean hasAccountType(String accountType) {
        Set<String> allTypes = getAllTypes();
        return allTypes.contains(accountType);
    }

    public AccountTypeDefinition getNetworkConfig(String accountType) {
        if (!hasAccountType(accountType)) {
            return null;
        }

        // For type "x" the key is "NETWORK_CONFIG_x", the same key setNetworkConfig writes.
        String data = getString("NETWORK_CONFIG_" + accountType);
        return parseNetworkConfig(accountType, data);
    }

    public String getTenant(String accountType) {
        if (!hasAccountType(accountType)) {
            return null;
        }

        return getString("TENANT_" + accountType);
    }

    public void addAccountType(String accountType) {
        // The whole set is read, changed and written back; adding a type that is already present
        // leaves it unchanged.
        Set<String> allTypes = getAllTypes();
        allTypes.add(accountType);
        saveAllTypes(allTypes);
    }

    public AccountTypeStorage(SharedPreferences preferences) {
        super(preferences);
    }

    private void saveAllTypes(Set<String> set) {
        putStringSet("ALL_TYPES", set);
    }

    public Set<String> getAllTypes() {
        return getStringSet("ALL_TYPES");
    }

    public void setNetworkConfig(String accountType, AccountTypeDefinition networkConfig) {
        String data = networkConfig.toJson().toString();
        putString("NETWORK_CONFIG_" + accountType, data);
    }

    public void setTenant(String accountType, String tenant) {
        putString("TENANT_" + accountType, tenant);
    }
}
