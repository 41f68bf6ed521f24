/*
 * Loads a PKCS12 key store from raw bytes and a password at construction, throwing CryptoException
 * if that fails. It also carries a test-mode flag alongside the store.
 */
package app.account;

import java.security.KeyStore;

import app.crypto.CryptoException;
import app.crypto.KeyStoreUtils;

public class KeyStoreHolder {

    private final KeyStore keyStore;

    private final boolean testMode;

    public KeyStoreHolder(byte[] certificateData, String keyStorePass, boolean testMode) throws CryptoException {
        this.keyStore = KeyStoreUtils.loadKeyStore(certificateData, "PKCS12", keyStorePass);
        this.testMode = testMode;
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    public boolean isTestMode() {
        return testMode;
    }

}
