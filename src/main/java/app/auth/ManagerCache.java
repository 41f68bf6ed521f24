package app.auth;

import android.content.Context;

import app.account.Account;
import app.account.AccountVault;
import app.security.StorageException;

/**
 * Keeps the default AccountVault and the first account it loads in static fields; despite their
 * names, cachedManager holds the Account and cachedAccount holds the vault. If no account exists,
 * getAccount throws and caches nothing, so the next call tries again. clearCache empties both
 * fields, forcing a reload.
 */
public class ManagerCache {

  private static Account cachedManager;
  private static AccountVault cachedAccount;

  public static AccountVault getManager(Context context) throws StorageException {
    if (cachedAccount == null) {
      cachedAccount = AccountVault.getDefaultInstance(context);
    }
    return cachedAccount;
  }

  public static Account getAccount(Context context)
      throws MissingAccountException, StorageException {
    if (cachedManager == null) {
      AccountVault mgr = getManager(context);
      Account[] accounts = mgr.loadAccounts();
      if (accounts.length > 0) {
        cachedManager = accounts[0];
      } else {
        throw new MissingAccountException();
      }
    }
    return cachedManager;
  }

  public static void clearCache() {
    cachedManager = null;
    cachedAccount = null;
  }
}
