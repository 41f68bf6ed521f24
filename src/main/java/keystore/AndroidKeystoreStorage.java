/*
 * Uses the platform AndroidKeyStore as the backend. Entries are namespaced by owner alias, and key
 * pairs are generated with user authentication required. No password or explicit persist step is
 * needed.
 */
package keystore;

import app.security.StorageException;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * Keystore backed by Android keystore.
 */
class AndroidKeystoreStorage extends AbstractKeystoreStorage {
    @Override
    protected KeyStore loadKeyStore() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        return keyStore;
    }

    AndroidKeystoreStorage(String alias) {
        super(alias, true);
    }

    @Override
    public void persist() throws StorageException {
        // Android keystore persists its entries itself
    }

    @Override
    String aliasFor(String alias) {
        // Owner "acct" and alias "sign" give "CMSDKCore.AndroidKeystoreStorage_acct_sign".
        return "CMSDKCore.AndroidKeystoreStorage_" + getAlias() + "_" + alias;
    }

    @Override
    protected char[] getPassword(boolean writeOperation) {
        // password is not needed
        return null;
    }
}
