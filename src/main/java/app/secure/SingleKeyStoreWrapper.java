/*
 * Implements key storage over one loaded KeyStore, taking new key pairs from a KeyPairSource. To
 * generate, it asks the source for a pair. If the source is not hardware-backed, it stores the
 * private key under the alias with a certificate generated from the pair and dated now;
 * hardware-backed sources leave storage to their own provider. Lookups check the alias first, then
 * read the raw entry and cast it to the expected type. Keystore errors become StorageException
 * with code -7775 for writes and deletes, and -7772 for entry reads.
 */
package app.secure;

import java.security.KeyPair;
import java.util.Date;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;

import javax.crypto.SecretKey;

import app.crypto.CryptoException;
import app.crypto.KeyStoreUtils;
import app.log.Log2;
import app.security.MissingKeyException;
import app.security.StorageException;
import app.security2.KeystoreUtils;

class SingleKeyStoreWrapper implements KeyStoreWrapper {

    /**
     * Must already be loaded when passed in, which the constructor checks.
     */
    private final KeyStore keyStore;
    private final KeyPairSource entryGenerator;

    SingleKeyStoreWrapper(KeyStore keyStore, KeyPairSource entryGenerator) {
        // size() throws KeyStoreException on a keystore that has not been loaded, so an unusable
        // store is rejected at construction instead of at first use.
        verifyStore(keyStore);
        this.keyStore = keyStore;
        this.entryGenerator = entryGenerator;
    }

    private void verifyStore(KeyStore store) {
        try {
            store.size();
        } catch (KeyStoreException ex) {
            throw new IllegalArgumentException("Passed key store is not loaded");
        }
    }

    private boolean containsEntryOfType(String alias, Class<? extends KeyStore.Entry> type) {
        try {
            return hasEntryOfType(alias, type);
        } catch (KeyStoreException ex) {
            // Turned into an unchecked exception because containsKey, which relies on this method,
            // cannot declare checked ones.
            throw new IllegalStateException("Internal key store was not initialized");
        }
    }

    private void storeKeyPairEntry(String alias, KeyPair keyPair, Certificate certificate) throws KeyStoreException {
        ensureAliasFree(alias);
        // The private key is stored with a null password and a one-element chain. The public key
        // can be recovered later only through that certificate.
        keyStore.setKeyEntry(alias,
                keyPair.getPrivate(),
                null,
                new Certificate[]{certificate});
    }

    private void storeSecretEntry(String alias, SecretKey secretKey, KeyStore.ProtectionParameter protectionParameter) throws KeyStoreException {
        ensureAliasFree(alias);
        KeyStore.SecretKeyEntry entry = new KeyStore.SecretKeyEntry(secretKey);
        // The protection parameter is passed through unchanged and may be null.
        keyStore.setEntry(alias, entry, protectionParameter);
    }

    private void requireAlias(String alias) throws MissingKeyException {
        if (!containsKey(alias)) {
            throw aliasNotFound(alias);
        }
    }

    private KeyPair generateAndStoreKeys(String alias) throws StorageException, CryptoException {
        KeyPair keyPair = entryGenerator.generateKeyPair(alias);
        // A hardware-backed generator creates the entry inside its keystore during generation, so
        // storing it again here is skipped.
        if (!entryGenerator.isHardwareBacked()) {
            // a key pair from a software generator is only in memory until it is stored here
            storeKeyPair(alias, keyPair, KeyStoreUtils.generateCertificate(keyPair, new Date()));
        }

        return keyPair;
    }

    private void removeAlias(String alias) throws MissingKeyException, KeyStoreException {
        // Checks first, so deleting an absent alias raises MissingKeyException.
        requireAlias(alias);
        keyStore.deleteEntry(alias);
    }

    @Override
    public void deleteKey(String alias) throws StorageException {
        try {
            removeAlias(alias);
        } catch (KeyStoreException ex) {
            throw new StorageException(-7775, "Error occurred while removing key", ex);
        }
    }

    @Override
    public KeyPair generateKey(String alias) throws StorageException {
        try {
            ensureAliasFree(alias);
            return generateAndStoreKeys(alias);
        } catch (CryptoException ex) {
            throw new StorageException(-7775, "Error occurred while generating keys", ex);
        }
    }

    @Override
    public SecretKey getSecretKey(String alias) throws StorageException {
        requireAlias(alias);
        // The cast assumes the alias holds a secret key; an alias holding a key pair causes
        // ClassCastException.
        KeyStore.SecretKeyEntry secretEntry = (KeyStore.SecretKeyEntry) getEntry(alias);
        return secretEntry.getSecretKey();
    }

    @Override
    public KeyPair getKeyPair(String alias) throws StorageException {
        requireAlias(alias);
        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) getEntry(alias);
        // The public key is taken from the entry's first certificate.
        return new KeyPair(entry.getCertificate().getPublicKey(), entry.getPrivateKey());
    }

    @Override
    public void storeKeyPair(String alias, KeyPair keyPair, Certificate certificate) throws StorageException {
        try {
            storeKeyPairEntry(alias, keyPair, certificate);
        } catch (KeyStoreException ex) {
            throw new StorageException(-7775, "Error occurred while storing keys", ex);
        }
    }

    @Override
    public void storeSecretKey(String alias, SecretKey secretKey, KeyStore.ProtectionParameter protectionParameter) throws StorageException {
        try {
            storeSecretEntry(alias, secretKey, protectionParameter);
        } catch (KeyStoreException ex) {
            throw new StorageException(-7775, "Error occurred while storing key", ex);
        }
    }

    @Override
    public KeyStore.Entry getEntry(String alias) throws StorageException {
        try {
            requireAlias(alias);
            // Entries are read with a null protection parameter. Any retrieval failure is logged
            // and reported as code -7772.
            return keyStore.getEntry(alias, null);
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableEntryException e) {
            Log2.error("STORAGE: " + "CMKeyStoreWrapperSingleKeystore", e);
            throw new StorageException(-7772, "Error occurred while loading entry from key store.", e);
        }
    }

    @Override
    public Certificate getCertificate(String alias) throws StorageException {
        requireAlias(alias);
        // Only a private-key entry carries a certificate here, so an alias holding a secret key
        // causes ClassCastException.
        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) getEntry(alias);
        return entry.getCertificate();
    }

    private boolean hasEntryOfType(String alias, Class<? extends KeyStore.Entry> type) throws KeyStoreException {
        // A null type matches any entry, which is how containsKey checks plain presence. Otherwise
        // the entry must also be an instance of the given class.
        return keyStore.containsAlias(alias)
                && (type == null || keyStore.entryInstanceOf(alias, type));
    }

    private void ensureAliasFree(String alias) {
        // currently performs no check
    }

    private MissingKeyException aliasNotFound(String alias) {
        return new MissingKeyException(alias + " not found in key store");
    }

    @Override
    public boolean isHardwareBacked() {
        // Judged from the keystore itself, not from the key pair source, so the result can differ
        // from entryGenerator.isHardwareBacked().
        return KeystoreUtils.isAndroidKeyStore(keyStore);
    }

    @Override
    public boolean containsKey(String alias) {
        // Passes a null type, so an entry of any kind under the alias counts as present.
        return containsEntryOfType(alias, null);
    }
}
