package app.security2;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.util.Enumeration;

import app.security.MissingKeyException;
import app.security.StorageException;

/**
 * Selects a certificate with private key from given keystore.
 */
public class PrivateKeyLocator {

    private final KeyStore keyStore;

    public PrivateKeyLocator(KeyStore keyStore) {
        this.keyStore = keyStore;
    }

    private KeyStore.PrivateKeyEntry findPrivateKeyEntry()
            throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
        KeyStore.PrivateKeyEntry entry = null;

        final Enumeration<String> enumeration = keyStore.aliases();
        // The first private key entry in alias enumeration order wins, and that order is set by the
        // keystore implementation.
        while (enumeration.hasMoreElements()) {
            String alias = enumeration.nextElement();
            if (keyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class)) {
                entry = getPrivateKeyEntry(alias);
                break;
            }
        }

        return entry;
    }

    private KeyStore.PrivateKeyEntry getPrivateKeyEntry(String alias)
            throws NoSuchAlgorithmException, UnrecoverableEntryException, KeyStoreException {
        // The cast assumes the alias holds a private key entry, not a secret key entry.
        return (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
    }

    private KeyStore.PrivateKeyEntry findValidEntry()
            throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, MissingKeyException {
        KeyStore.PrivateKeyEntry entry = findPrivateKeyEntry();
        // An empty keystore, or one without private key entries, ends in MissingKeyException rather than
        // returning null.
        requireEntry(entry);

        return entry;
    }

    /**
     * Loads private key entry from keystore.
     */
    public KeyStore.PrivateKeyEntry getPrivateKey() throws StorageException {
        // MissingKeyException passes through as is. Only the three keystore exceptions become
        // StorageException -7775.
        try {
            return findValidEntry();
        } catch (NoSuchAlgorithmException | UnrecoverableEntryException | KeyStoreException e) {
            throw new StorageException(
                    -7775,
                    "Error occurred while searching for keys",
                    e);
        }
    }

    private void requireEntry(KeyStore.PrivateKeyEntry entry) throws MissingKeyException {
        if (entry == null) {
            throw new MissingKeyException("Keystore does not contain private key entry");
        }
    }
}
