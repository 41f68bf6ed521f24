/*
 * Reads and writes account type configs in an encrypted preference file, storing one definition
 * and one endpoint per type name. The public constructors pick the key mode, open the file whose
 * name depends on that mode, and wrap it in AccountTypeStorage. loadAccountType builds a fresh
 * AccountTypeConfig from stored data. saveAccountType writes only when the stored config differs
 * from the new one.
 */
package app.account;

import android.content.Context;

import app.core.CmsdkCore;

import app.security.StorageException;

import app.log.Log2;

import app.config.AccountTypeDefinition;

import app.secure.storage.EncryptedSharedPreferences2;

import app.security3.AccountTypeStorage;

public class AccountTypeManager {

    private final AccountTypeStorage store;

    private AccountTypeConfig[] cachedTypes;

    public AccountTypeManager(Context context) throws StorageException {
        this(context, CmsdkCore.useAndroidKeystore());
    }

    private static AccountTypeStorage createStore(Context context, boolean useTestKey) throws StorageException {
        // The file name gets a suffix chosen by useTestKey, so the two key modes keep separate
        // files.
        EncryptedSharedPreferences2 sp = CmsdkCore.createSecureStore(
                context,
                context.getSharedPreferences("com.zallador.casemobile.sdk.core.CSM_SP_Accounts_config" + CmsdkCore.suffixFor(useTestKey), Context.MODE_PRIVATE),
                useTestKey
        );

        return new AccountTypeStorage(sp);
    }

    public AccountTypeConfig loadAccountType(String typeName) throws StorageException {
        // Returns null when no definition is stored under this name, whether or not an endpoint
        // was stored.
        AccountTypeDefinition definition = store.getNetworkConfig(typeName);
        if (definition == null) {
            return null;
        }

        String endpoint = store.getTenant(typeName);

        // Hand out a copy of the stored definition
        AccountTypeDefinition defensiveCopy = new AccountTypeDefinition(definition.data);
        return new AccountTypeConfig(typeName, defensiveCopy, endpoint);
    }

    public void saveAccountType(AccountTypeConfig config) throws StorageException {
        // Compares with the stored config first, so saving an identical config writes nothing.
        // Otherwise it writes the definition, then the endpoint, then adds the type name to the
        // list of types.
        AccountTypeConfig prevConfig = loadAccountType(config.getTypeName());
        if (prevConfig != null && prevConfig.equals(config)) {
            Log2.trace("API:CMAccountTypeManager", "Config update not needed for type: " + config.getTypeName());
            return;
        }

        // Flush cache
        cachedTypes = null;

        store.setNetworkConfig(config.getTypeName(), config.getDefinition());
        store.setTenant(config.getTypeName(), config.getEndpoint());
        store.addAccountType(config.getTypeName());
    }

    public AccountTypeManager(Context context, boolean useTestKey) throws StorageException {
        this(createStore(context, useTestKey));
    }

    private AccountTypeManager(AccountTypeStorage store) {
        this.store = store;
    }

}
