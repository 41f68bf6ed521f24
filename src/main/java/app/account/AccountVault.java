/*
 * Keeps the saved account codenames and each account's storage type code in an encrypted
 * preference file, and rebuilds Account objects from them. One instance is kept per process and
 * replaced whenever getInstance is called with a different key mode. Saving adds the codename to a
 * string set and writes the type code, and removal undoes both. Loading walks the codenames in
 * sorted order.
 */
package app.account;

import android.content.Context;

import app.core.CmsdkCore;

import app.security.StorageException;

import storage.PrefsStorage;
import storage.SettingsStorage;

import app.secure.storage.EncryptedSharedPreferences2;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Access to a secure store of Accounts.
 */
public class AccountVault {

    private static AccountVault instance = null;

    /**
     * Key mode of the current instance; a different value on the next getInstance call rebuilds
     * the instance over the other file.
     */
    private static boolean testEnvironment = false;

    private final PrefsStorage preferences;

    AccountVault(PrefsStorage preferences) {
        this.preferences = preferences;
    }

    private void addCodename(String codename) {
        Set<String> list = getCodenames();
        // Adding a codename already in the set leaves the set unchanged, so saving an account
        // twice only rewrites its type code.
        list.add(codename);
        preferences.putStringSet("ACCOUNT_CODENAMES", list);
    }

    private void storeAccountType(Account account, String codename) {
        String key = buildTypeKey(codename);
        preferences.putInt(key, account.getAccountType().getCode());
    }

    private Account readAccount(String codename) {
        SettingsStorage.StorageType type = readAccountType(codename);
        return new Account(codename, type);
    }

    private SettingsStorage.StorageType readAccountType(String codename) {
        String key = buildTypeKey(codename);
        int code = preferences.getInt(key, 0);

        // 0 marks a type that was never stored or was cleared; such accounts take the storage type
        // of the core secure store.
        if (code == 0) {
            return CmsdkCore.getSecureStore().getStorageType();
        }

        return SettingsStorage.StorageType.fromCode(code);
    }

    private void removeCodename(String codename) {
        Set<String> old = getCodenames();
        old.remove(codename);

        preferences.putStringSet("ACCOUNT_CODENAMES", old);
    }

    private void clearAccountType(String codename) {
        String key = buildTypeKey(codename);
        // Writes 0 rather than deleting the key, and readAccountType treats 0 as no stored type.
        preferences.putInt(key, 0);
    }

    public static AccountVault getInstance(Context context, boolean useTestKey) throws StorageException {
        if (instance == null || testEnvironment != useTestKey) {
            EncryptedSharedPreferences2 sp = CmsdkCore.createSecureStore(
                    context,
                    context.getSharedPreferences("com.zallador.casemobile.sdk.core.CSM_SP_Simple_com.zallador.casemobile.sdk.core.CSM_SP_AccountVault" + CmsdkCore.suffixFor(useTestKey), Context.MODE_PRIVATE),
                    useTestKey
            );

            instance = new AccountVault(new PrefsStorage(sp));
            testEnvironment = useTestKey;
        }

        return instance;
    }

    public void saveAccount(Account account) {
        String codename = account.getCodename();
        addCodename(codename);
        storeAccountType(account, codename);
    }

    /**
     * Codenames come back sorted as strings, so the array follows Account.compareTo order. An
     * empty set gives an empty array.
     */
    public Account[] loadAccounts() {
        Set<String> codes = getCodenames();
        Account[] accounts = new Account[codes.size()];

        int i = 0;
        Iterator<String> codenamesIt = codes.iterator();
        while (codenamesIt.hasNext()) {
            String codename = codenamesIt.next();
            accounts[i] = readAccount(codename);
            i++;
        }

        return accounts;
    }

    public void removeAccount(String codename) {
        removeCodename(codename);
        clearAccountType(codename);
    }

    private Set<String> getCodenames() {
        Set<String> list = preferences.getStringSet("ACCOUNT_CODENAMES");
        // Copying into a TreeSet lets callers change the set without touching the stored one, and
        // it makes iteration sorted.
        return new TreeSet<>(list);
    }

    private String buildTypeKey(String codename) {
        // The key for codename "bank_@_42" is "bank_@_42_stg_type".
        return codename + "_stg_type";
    }

    public static AccountVault getDefaultInstance(Context context) throws StorageException {
        return getInstance(context, CmsdkCore.useAndroidKeystore());
    }
}
