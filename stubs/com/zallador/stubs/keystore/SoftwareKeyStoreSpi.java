/*
 * Stand-in for the Android key store provider: the KeyStore ("AndroidKeyStore") service. Entries
 * are held in memory for the process and shared by every KeyStore instance, as the platform key
 * store is shared by the app; load(null) opens it, and protection parameters (KeyProtection) are
 * accepted and not enforced.
 */
package com.zallador.stubs.keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.SecretKey;

public final class SoftwareKeyStoreSpi extends KeyStoreSpi {

    private static final class Stored {
        final Key key;
        final Certificate[] chain;
        final Date created = new Date();

        Stored(Key key, Certificate[] chain) {
            this.key = key;
            this.chain = chain;
        }
    }

    private static final Map<String, Stored> ENTRIES = new ConcurrentHashMap<>();

    /** Called by the generators, which create their keys inside the key store. */
    static void put(String alias, Key key, Certificate[] chain) {
        ENTRIES.put(alias, new Stored(key, chain));
    }

    @Override
    public Key engineGetKey(String alias, char[] password) {
        Stored stored = ENTRIES.get(alias);
        return stored == null ? null : stored.key;
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        Stored stored = ENTRIES.get(alias);
        return stored == null || stored.chain == null ? null : stored.chain.clone();
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        Stored stored = ENTRIES.get(alias);
        return stored == null || stored.chain == null || stored.chain.length == 0 ? null : stored.chain[0];
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        Stored stored = ENTRIES.get(alias);
        return stored == null ? null : new Date(stored.created.getTime());
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
        if (key instanceof PrivateKey && (chain == null || chain.length == 0)) {
            throw new KeyStoreException("A private key needs its certificate chain");
        }
        ENTRIES.put(alias, new Stored(key, key instanceof PrivateKey ? chain.clone() : null));
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("Encoded keys are not supported");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        Stored stored = ENTRIES.get(alias);
        if (stored != null && stored.key != null) {
            throw new KeyStoreException("Alias holds a key: " + alias);
        }
        ENTRIES.put(alias, new Stored(null, new Certificate[]{cert}));
    }

    @Override
    public void engineSetEntry(String alias, KeyStore.Entry entry, KeyStore.ProtectionParameter protParam) throws KeyStoreException {
        if (entry instanceof KeyStore.PrivateKeyEntry) {
            KeyStore.PrivateKeyEntry privateEntry = (KeyStore.PrivateKeyEntry) entry;
            engineSetKeyEntry(alias, privateEntry.getPrivateKey(), null, privateEntry.getCertificateChain());
        } else if (entry instanceof KeyStore.SecretKeyEntry) {
            engineSetKeyEntry(alias, ((KeyStore.SecretKeyEntry) entry).getSecretKey(), null, null);
        } else if (entry instanceof KeyStore.TrustedCertificateEntry) {
            engineSetCertificateEntry(alias, ((KeyStore.TrustedCertificateEntry) entry).getTrustedCertificate());
        } else {
            throw new KeyStoreException("Unsupported entry type: " + entry);
        }
    }

    @Override
    public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
        Stored stored = ENTRIES.get(alias);
        if (stored == null) {
            return null;
        }
        if (stored.key instanceof PrivateKey) {
            return new KeyStore.PrivateKeyEntry((PrivateKey) stored.key, stored.chain.clone());
        }
        if (stored.key instanceof SecretKey) {
            return new KeyStore.SecretKeyEntry((SecretKey) stored.key);
        }
        return new KeyStore.TrustedCertificateEntry(stored.chain[0]);
    }

    @Override
    public void engineDeleteEntry(String alias) {
        ENTRIES.remove(alias);
    }

    @Override
    public Enumeration<String> engineAliases() {
        return Collections.enumeration(new ArrayList<>(ENTRIES.keySet()));
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return ENTRIES.containsKey(alias);
    }

    @Override
    public int engineSize() {
        return ENTRIES.size();
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        Stored stored = ENTRIES.get(alias);
        return stored != null && stored.key != null;
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        Stored stored = ENTRIES.get(alias);
        return stored != null && stored.key == null;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        for (Map.Entry<String, Stored> entry : ENTRIES.entrySet()) {
            Certificate[] chain = entry.getValue().chain;
            if (chain != null && chain.length > 0 && chain[0].equals(cert)) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
        throw new UnsupportedOperationException("The Android key store is not written to streams");
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) {
        if (stream != null) {
            throw new IllegalArgumentException("The Android key store is not read from streams");
        }
    }
}
