/*
 * Storage on the Android keystore whose namespace is prefixed with "Fingerprint_" and whose
 * editable view is an HmacKeyProtection, so committed keys get HMAC signing protection.
 */
package keystore.wrapper;

import app.security.StorageException;
import app.security2.KeystoreUtils;

import java.security.KeyStore;

class FingerprintStorage extends KeystoreKeyStorage {

    FingerprintStorage(String namespace) throws StorageException {
        super("Fingerprint_" + namespace, KeystoreUtils.openAndroidKeyStore());
    }

    @Override
    SymmetricKeyStorage.WritableKeyStorage createEditableStorage(KeystoreKeyStorage fallback,
                                             KeystoreKeyStorage aliasMapper, KeyStore keyStore) {
        return new HmacKeyProtection(fallback, aliasMapper, keyStore);
    }

}
