/*
 * SecretKeyWrapper variant that decides presence by loading the entry and comparing its exact
 * class, rather than asking the store whether the entry is an instance of the expected type;
 * creation, retrieval and cipher checks come unchanged from SecretKeyWrapper.
 */
package keystore.wrapper2;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;

import app.textcodec.TextDecoder;

public class LegacySecretKeyWrapper extends SecretKeyWrapper {

    /**
     * These are the same store and parameter objects handed to the superclass, kept here for
     * containsKeyEntry.
     */
    public final KeyStore store;
    public final AliasPair aliases;

    public LegacySecretKeyWrapper(SecretKeyParams params, KeyStore store) {
        super(params, store);
        this.aliases = params;
        this.store = store;
    }

    @Override
    public boolean containsKeyEntry() throws KeyStoreException {

        boolean aliasExist = store.containsAlias(aliases.getName());
        // A missing name returns false before any load, so absent keys never reach getEntry.
        if (!aliasExist) {
            return false;
        }
        KeyStore.Entry entry = null;
        try {
            entry = store.getEntry(aliases.getName(), null);
            // This is class equality, not instanceof, so an entry whose class merely extends
            // KeyStore.SecretKeyEntry counts as absent.
            return entry.getClass() == getEntryClass();
        } catch (NoSuchAlgorithmException | UnrecoverableEntryException e) {
            // Load failures are rethrown as KeyStoreException, so isKeyPresent reports them as
            // -7772.
            throw new KeyStoreException(TextDecoder.decode("1CE1B7E641E0C9B610FB4B1FD1E8187A567A2E8EBC168F19992577233AF9DB9C79F8A0F040B4C9A716AE5A02DAF859645060628EF2019505D4"));
        }
    }
}
