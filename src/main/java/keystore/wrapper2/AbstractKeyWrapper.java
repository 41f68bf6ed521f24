/*
 * Base implementation of SecureKeyHandle that manages one key-store entry under a fixed name.
 * Subclasses supply how the entry is generated, protected, typed, unpacked into a Key and
 * test-initialized in a cipher. createKey builds the entry and its protection from one Date and
 * stores both. getKey checks presence, loads the entry, extracts the key and proves it by
 * initializing a cipher before returning it. Checked failures of the public operations become
 * KeyOperationException codes: -7772 for a wrapped store failure, -7778 for a missing entry, -7773
 * for a missing algorithm or padding, and -7779 for a key that can no longer be used.
 */
package keystore.wrapper2;

import android.os.Build;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.UserNotAuthenticatedException;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.util.Date;

import javax.crypto.NoSuchPaddingException;

import keystore.error.KeyOperationException;
import app.textcodec.TextDecoder;

public abstract class AbstractKeyWrapper implements SecureKeyHandle {

    /**
     * Provider name a store must report to be accepted here; the factory also passes it to
     * KeyStore.getInstance.
     */
    public static final String KEYSTORE_PROVIDER = TextDecoder.decode("1859336EDF1EF3AE3FE6727376A0E7");
    /**
     * Supplies the entry name through getName(); every store call in this class uses that name.
     */
    public final AliasPair alias;
    public final KeyStore store;

    public AbstractKeyWrapper(AliasPair alias, KeyStore store) {
        this.alias = alias;
        // The check runs before the store is assigned, so no wrapper is ever built around a store
        // from another provider.
        if (!isKeyStoreProvider(store)) {
            throw new IllegalArgumentException(TextDecoder.decode("09F2B6FA56A486A01DFD4C1DC4E34A795B776280F90C9408953C7B"));
        }
        this.store = store;
    }

    /**
     * Reads with no protection parameter; a null result means nothing is stored under the name and
     * is reported as the -7778 missing-key error instead of being returned.
     */
    public KeyStore.Entry loadEntry() throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, KeyOperationException {
        KeyStore.Entry result = store.getEntry(alias.getName(), null);
        if (result == null) {
            throw newKeyError(null);
        }
        return result;
    }

    /**
     * Compares against the same decoded value as KEYSTORE_PROVIDER; it is final, so subclasses
     * cannot change the check.
     */
    public final boolean isKeyStoreProvider(KeyStore store) {
        String providerName = TextDecoder.decode("1859336EDF1EF3AE3FE6727376A0E7");
        return providerName.equals(store.getProvider().getName());
    }

    /**
     * Entry type a stored entry must have to count as present; containsKeyEntry tests against it.
     */
    public abstract Class<? extends KeyStore.Entry> getEntryClass();


    @Override
    public void createKey() throws KeyOperationException {
        // One timestamp feeds both generateEntry and createProtection, so both steps see the same
        // instant.
        Date now = new Date();
        KeyStore.Entry entry = generateEntry(now);
        KeyStore.ProtectionParameter protection = createProtection(now);
        // KeyStore.setEntry overwrites any entry already stored under the same name.
        saveEntry(entry, protection);
    }

    public abstract KeyStore.Entry generateEntry(Date now) throws KeyOperationException;

    public abstract KeyStore.ProtectionParameter createProtection(Date now);

    public final void saveEntry(KeyStore.Entry entry, KeyStore.ProtectionParameter parameter) throws KeyOperationException {
        try {
            store.setEntry(alias.getName(), entry, parameter);
        } catch (KeyStoreException e) {
            throw newWrappedError(TextDecoder.decode("1CE1B7E641E0C9B610FB4B1FD1E8187A567A2E8EBC0693138827702A7DBDD38E38B3B1E613ABC3AC00FA561FD1"), e);
        }
    }

    /**
     * Code -7772 marks a failure of the underlying store or cipher setup, with the original
     * exception kept as the cause.
     */
    public final KeyOperationException newWrappedError(String message, Exception e) {
        return new KeyOperationException(-7772, message, e);
    }

    /**
     * Code -7778 marks an absent key; callers pass null when there is no underlying exception.
     */
    public KeyOperationException newKeyError(Exception e) {
        return new KeyOperationException(-7778, TextDecoder.decode("1CE1B7E641E0C9B610FB4B1FD1E8187A567A2E8EBC07820888277B3B34B7D5DA3DF2B1E813A6D4BA1EAE5208CDFF4C624C76"), e);
    }


    @Override
    public boolean isUsable() throws KeyOperationException {
        return isKeyPresent();
    }

    @Override
    public void deleteKey() throws KeyOperationException {
        // Store failures during deletion come back as -7772.
        try {
            deleteEntry();
        } catch (KeyStoreException e) {
            String message = TextDecoder.decode("1CE1B7E641E0C9B610FB4B1FD1E8187A567A2E8EBC078211953877233AF9D69B2DF2E5EF41AFCBF518EB401EC0E34A68");
            throw newWrappedError(message, e);
        }
    }

    /**
     * Collapses loadEntry's three checked failures into -7772, while a null entry from loadEntry
     * still surfaces as -7778.
     */
    public KeyStore.Entry loadEntryChecked() throws KeyOperationException {
        try {
            return loadEntry();
        } catch (NoSuchAlgorithmException | KeyStoreException | UnrecoverableEntryException e) {
            String message = TextDecoder.decode("1CE1B7E641E0C9B610FB4B1FD1E8187A567A2E8EBC07820888277B3B34B7D5DA3DF2B1E813A6D4BA1EAE5208CDFF4C624C76");
            throw newWrappedError(message, e);
        }
    }


    @Override
    public Key getKey() throws KeyOperationException {
        // Presence is checked first, so a missing or wrong-typed entry reports -7778 before any
        // load is attempted.
        if (!isKeyPresent()) {
            throw newKeyError(null);
        }
        KeyStore.Entry entry = loadEntryChecked();
        Key result = extractKey(entry);
        // The key is returned only after a cipher accepts it, or after the one authentication
        // failure that checkKey tolerates.
        checkKey(result);
        return result;
    }

    public abstract Key extractKey(KeyStore.Entry entry);


    /**
     * Final wrapper around containsKeyEntry that turns a KeyStoreException into -7772; subclasses
     * change the presence rule by overriding containsKeyEntry instead.
     */
    public final boolean isKeyPresent() throws KeyOperationException {
        try {
            return containsKeyEntry();
        } catch (KeyStoreException e) {
            String message = TextDecoder.decode("1CE1B7E641E0C9B610FB4B1FD1E8187A567A2E8EBC07820888277B3B34B7D5DA3DF2B1E813A6D4BA1EAE5208CDFF4C624C76");
            throw newWrappedError(message, e);
        }
    }


    /**
     * An entry counts only when the name exists and the entry is an instance of getEntryClass();
     * for example, a private-key entry under the name yields false for a secret-key wrapper.
     */
    public boolean containsKeyEntry() throws KeyStoreException {
        boolean aliasContained = store.containsAlias(alias.getName());
        boolean sameType = store.entryInstanceOf(alias.getName(), getEntryClass());
        return aliasContained && sameType;
    }


    /**
     * Outcomes are mapped as follows: success or a user-not-authenticated failure returns
     * normally, a permanently invalidated key throws -7779, any other invalid-key failure throws
     * -7772, and a missing algorithm or padding throws -7773.
     */
    public final void checkKey(Key key) throws KeyOperationException {
        try {
            initCipher(key);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw newGeneralError(e);
        } catch (InvalidKeyException e) {
            // Both exception types exist only from API 23, so the version check guards these
            // instanceof tests on older devices.
            if (Build.VERSION.SDK_INT >= 23 && e instanceof UserNotAuthenticatedException) {
                // The key exists but needs user authentication before use; accept it.
                return;
            }
            if (Build.VERSION.SDK_INT >= 23 && e instanceof KeyPermanentlyInvalidatedException) {
                throw newInvalidKeyError();
            }
            String message = TextDecoder.decode("1CE1B7E641E0C9B610FB4B1FD1E8187A567A2E8EBC038610932A7F3934B7D5DA3DF2B1E813A6C9A71EAE5208CDFF4C624C76");
            throw newWrappedError(message, e);
        }
    }

    /**
     * Subclasses initialize a cipher with the key here; the checked exceptions it throws drive the
     * mapping in checkKey.
     */
    public abstract void initCipher(Key key) throws NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException;

    /**
     * Code -7773 marks an algorithm or padding that the platform does not provide.
     */
    public KeyOperationException newGeneralError(Exception e) {
        return new KeyOperationException(-7773, TextDecoder.decode("1CE1B7E641E0C9B610FB4B1FD1E8187A567A2E8EBC07820888277B3B34B7D5DA32F6BCA95AAEC0BA53E84B02D9AC536847603684EE10"), e);
    }

    public final void deleteEntry() throws KeyStoreException {
        store.deleteEntry(alias.getName());
    }

    /**
     * Code -7779, with no message, marks a key that exists but can no longer be used.
     */
    public KeyOperationException newInvalidKeyError() {
        return new KeyOperationException(-7779, null);
    }


    /**
     * The first constructor argument goes into the field named alias and comes back from getName()
     * as the store entry name; the second goes into keyAlias and comes back from getAlias().
     */
    public static class AliasPair {
        public final String alias;
        public final String keyAlias;

        public AliasPair(String name, String alias) {
            this.alias = name;
            this.keyAlias = alias;
        }

        public String getAlias() {
            return keyAlias;
        }

        public String getName() {
            return alias;
        }
    }

}
