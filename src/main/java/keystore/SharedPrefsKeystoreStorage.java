/*
 * Keeps a whole KeyStore of a chosen type serialized as bytes in an encrypted preferences store,
 * one per owner alias. loadKeyStore reads those bytes with the stored password, and persist writes
 * the current keystore back. The password is a random hex string kept in the same preferences,
 * created on the first write-flagged request. generateKeyPair also wraps the new key in a
 * generated certificate and stores it, so getKeyPair can return it later.
 */
package keystore;

import app.security.StorageException;
import app.secure.storage.EncryptedSharedPreferences2;
import app.core.CmsdkCore;
import app.security2.SdkUtils;
import app.log.Log2;
import storage.PrefsStorage;
import app.crypto.CryptoException;
import app.crypto.KeyStoreUtils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * Keystore backed by Shared Preferences.
 */
class SharedPrefsKeystoreStorage extends AbstractKeystoreStorage {
    private final String keyStoreType;
    private final PrefsStorage preferences;

    SharedPrefsKeystoreStorage(Context context, String alias, String keyStoreType, boolean userAuthRequired) throws StorageException {
        super(alias, userAuthRequired);
        this.keyStoreType = keyStoreType;
        // The name starts with the SDK prefix that DeviceUtils.clearSharedPrefs matches, so
        // clearing preferences also wipes this stored keystore.
        String prefsName = "com.zallador.casemobile.sdk.core.CSM_SP_Simple_com.zallador.casemobile.sdk.core.CSM_SP_SPKeystoreStorage_" + alias;
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        EncryptedSharedPreferences2 encryptedSharedPrefs = CmsdkCore.createSecureStore(
                context,
                prefs, userAuthRequired);
        preferences = new PrefsStorage(encryptedSharedPrefs);
    }

    /**
     * Each persist rewrites the entire serialized keystore under one key, not individual entries.
     */
    private void saveKeyStore(char[] keyStorePassword) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        getKeyStore().store(byteStream, keyStorePassword);
        byte[] bytes = byteStream.toByteArray();
        preferences.putBytes("KEYSTORE_DATA_" + getAlias(), bytes);
    }
    
    private ByteArrayInputStream loadKeyStoreData() {
        byte[] bytes = preferences.getBytes("KEYSTORE_DATA_" + getAlias());
        // With no bytes stored, a null stream is passed to load, which creates an empty keystore.
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }
    
    @Override
    public KeyPair generateKeyPair(Context context, String alias) throws CryptoException, StorageException {
        KeyPair keyPair = super.generateKeyPair(context, alias);
        // The certificate's start date is 60000 ms, one minute, before now.
        X509Certificate cert = KeyStoreUtils.generateCertificate(keyPair, new Date(System.currentTimeMillis()-60000L));
        // storePrivateKey persists, so the key and its certificate are saved before this returns.
        storePrivateKey(alias, keyPair.getPrivate(), new Certificate[] { cert });
        return keyPair;
    }

    @Override
    protected String aliasFor(String alias) {
        // Subclasses must override this; every entry operation calls it, and here it throws
        // AbstractMethodError.
        throw new AbstractMethodError();
    }

    @Override
    public void persist() throws StorageException {
        try {
            saveKeyStore(getPassword(true));
        } catch (CertificateException | NoSuchAlgorithmException | IOException | KeyStoreException e) {
            Log2.error("STORAGE: SPKeystoreStorage", e);
            throw new StorageException(-7772, "Error occured while persisting keystore.", e);
        }
    }

    @Override
    protected char[] getPassword(boolean writeOperation) {
        String key =  "KEYSTORE_PWD_" + getAlias();
        String password = preferences.getString(key);
        // Without the write flag and with no stored password this returns null. With the flag, 20
        // random bytes are generated, turned into hex and saved, so later calls reuse the same
        // password.
        if (password == null && writeOperation) {
            byte[] bytes = new byte[20];
            new SecureRandom().nextBytes(bytes);
            password = SdkUtils.bytesToHex(bytes);
            preferences.putString(key, password);
        }
        return password == null ? null : password.toCharArray();
    }

    @Override
    protected KeyStore loadKeyStore() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Asking with the write flag makes sure a password exists from the first load onward,
        // which the later non-write request in storePrivateKey relies on.
        keyStore.load(loadKeyStoreData(), getPassword(true));
        return keyStore;
    }
}
