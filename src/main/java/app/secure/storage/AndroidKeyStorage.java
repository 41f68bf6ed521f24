/*
 * Keeps secret keys in the platform Android keystore. The keystore is opened lazily on the first
 * store, load or containsKey call, and that instance is reused afterwards. Every checked keystore
 * failure is reported as StorageException -7772. load returns null instead of throwing when the
 * alias is absent or holds something other than a secret key.
 */
package app.secure.storage;

import app.security.StorageException;

import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.SecretKey;

class AndroidKeyStorage implements KeyStorage {

    private KeyStore keyStore;

    /**
     * Runs its body only while keyStore is null, so the load and the aliases probe happen once per
     * successful open.
     */
    private void ensureLoaded() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        if (keyStore == null) {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            try {
                // A NullPointerException here is turned into KeyStoreException, so callers get
                // StorageException -7772. keyStore is cleared again on failure, so later
                // calls repeat both load and this probe.
                keyStore.aliases();
            } catch (NullPointerException e) {
                keyStore = null;
                throw new KeyStoreException("Unable to create functional keystore.");
            }
        }
    }

    @Override
    public void store(String alias, SecretKey key, KeyStore.ProtectionParameter protectionParameter)
            throws StorageException {
        try {
            ensureLoaded();

            KeyStore.Entry keyStoreKey = new KeyStore.SecretKeyEntry(key);
            // An existing entry under the same alias is overwritten. The protection parameter
            // carries the key's allowed uses into the keystore.
            keyStore.setEntry(alias, keyStoreKey, protectionParameter);
        } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e) {
            throw new StorageException(-7772, "Error occurred while storing key to keystore", e);
        }
    }

    @Override
    public Key load(final String alias) throws StorageException {
        try {
            ensureLoaded();

            // Checked first so that an unknown alias yields null without calling getEntry.
            if (!containsKey(alias)) {
                return null;
            }

            KeyStore.Entry entry = keyStore.getEntry(alias, null);
            // Entries of other kinds under this alias, such as key pairs, are treated as absent.
            if (entry == null || !(entry instanceof KeyStore.SecretKeyEntry)) {
                return null;
            }

            return ((KeyStore.SecretKeyEntry) entry).getSecretKey();
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableEntryException
                | CertificateException | IOException e) {
            throw new StorageException(-7772, "Error occurred while loading key from keystore", e);
        }
    }

    /**
     * Opens the keystore if needed. load also calls this before it reads an entry.
     */
    public boolean containsKey(String alias) throws StorageException {
        try {
            ensureLoaded();
            return keyStore.containsAlias(alias);
        } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e) {
            throw new StorageException(-7772, "Error occurred while checking key existence in keystore", e);
        }
    }
}
