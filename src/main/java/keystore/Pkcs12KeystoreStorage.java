package keystore;

import app.security.StorageException;

import android.content.Context;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

/**
 * Credential storage backed by PKCS #12 keystore backed internally by Shared Preferences
 */
class Pkcs12KeystoreStorage extends SharedPrefsKeystoreStorage {
    /**
     * Static and keyed by owner alias: instances of one owner share its keystore, and each owner
     * uses the keystore loaded for it. aliasFor() keeps the owners' entries apart.
     */
    private static final Map<String, KeyStore> keyStoreCache = new HashMap<>();

    Pkcs12KeystoreStorage(Context context, String alias, boolean userAuthRequired) throws StorageException {
        super(context, alias, "PKCS12", userAuthRequired);
    }

    @Override
    protected KeyStore loadKeyStore() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        KeyStore keyStore = keyStoreCache.get(getAlias());
        if (keyStore == null) {
            keyStore = super.loadKeyStore();
            keyStoreCache.put(getAlias(), keyStore);
        }
        return keyStore;
    }

    @Override
    protected String aliasFor(String alias) {
        // Required, because the parent's aliasFor() throws.
        return "CMSDKCore.PKCS12KeystoreStorage_" + getAlias() + "_" + alias;
    }
}
