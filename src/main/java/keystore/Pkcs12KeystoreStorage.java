package keystore;

import app.security.StorageException;

import android.content.Context;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * Credential storage backed by PKCS #12 keystore backed internally by Shared Preferences
 */
class Pkcs12KeystoreStorage extends SharedPrefsKeystoreStorage {
    /**
     * Static, so all instances in the process share whichever keystore was loaded first,
     * regardless of owner. aliasFor() keeps the owners' entries apart.
     */
    private static KeyStore keyStoreCache;

    Pkcs12KeystoreStorage(Context context, String alias, boolean userAuthRequired) throws StorageException {
        super(context, alias, "PKCS12", userAuthRequired);
    }

    @Override
    protected KeyStore loadKeyStore() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        if (keyStoreCache == null) {
            keyStoreCache = super.loadKeyStore();
        }
        return keyStoreCache;
    }

    @Override
    protected String aliasFor(String alias) {
        // Required, because the parent's aliasFor() throws.
        return "CMSDKCore.PKCS12KeystoreStorage_" + getAlias() + "_" + alias;
    }
}
