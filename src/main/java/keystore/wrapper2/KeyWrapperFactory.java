/*
 * Builds the SecureKeyHandle for one key. It loads the key store once, names the entry KEY_ALIAS,
 * fixes the cipher parameters in createParams and picks the wrapper class by device API level.
 * Devices at API 31 or later get SecurityLevelKeyWrapper, API 28 to 30 get LegacySecretKeyWrapper,
 * and older ones get SecretKeyWrapper. All three receive the same parameters, so they address the
 * same stored entry.
 */
package keystore.wrapper2;

import android.os.Build;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import keystore.error.KeyOperationException;
import app.textcodec.TextDecoder;

public class KeyWrapperFactory {

    /**
     * Entry name shared by every wrapper that createWrapper builds.
     */
    public static final String KEY_ALIAS = TextDecoder.decode("6AA2A6EC04F2C0E415BB5F5C83E95C6E062370D2A444DE19CA287F2F64EE8AC93AF0F5B904F89EEC11B60B0F85BA003C0F2A7BDAAD4D821ACE282C7868EC86C9");
    public static final String ALGORITHM = TextDecoder.decode(TextDecoder.hexToBytes("18D696"));


    public static SecureKeyHandle createWrapper() throws KeyOperationException {
        KeyStore store = loadKeyStore();
        // The checks run from the highest level down, so an API 33 device matches this branch and
        // never reaches the API 28 one.
        if (Build.VERSION.SDK_INT >= 31)
            return createSecurityLevelWrapper(KEY_ALIAS, store);
        if (Build.VERSION.SDK_INT >= 28)
            return createLegacyWrapper(KEY_ALIAS, store);
        return createSecretKeyWrapper(KEY_ALIAS, store);
    }

    public static SecureKeyHandle createLegacyWrapper(String alias, KeyStore keyStore) {

        SecretKeyWrapper.SecretKeyParams keyParameters = createParams(alias);
        return new LegacySecretKeyWrapper(keyParameters, keyStore);
    }

    public static SecureKeyHandle createSecurityLevelWrapper(String alias, KeyStore keyStore) {

        SecretKeyWrapper.SecretKeyParams keyParameters = createParams(alias);
        return new SecurityLevelKeyWrapper(keyParameters, keyStore);
    }


    public static KeyStore loadKeyStore() throws KeyOperationException {
        try {
            KeyStore store = KeyStore.getInstance(AbstractKeyWrapper.KEYSTORE_PROVIDER);
            // A KeyStore must be loaded before it can be queried; loading with a null stream does
            // this without any input data, and any of the four checked failures becomes a -7772
            // error.
            store.load(null);
            return store;
        } catch (KeyStoreException | IOException | CertificateException | NoSuchAlgorithmException e) {
            String message = TextDecoder.decode("1CE1B7E641E0D1BD1AE25C4DD8E35969577D25CBDD3EB4");
            throw new KeyOperationException(-7772, message, e);
        }
    }

    public static SecureKeyHandle createSecretKeyWrapper(String alias, KeyStore keyStore) {

        SecretKeyWrapper.SecretKeyParams keyParameters = createParams(alias);
        return new SecretKeyWrapper(keyParameters, keyStore);
    }

    public static SecretKeyWrapper.SecretKeyParams createParams(String alias) {
        String algorithm = TextDecoder.decode("18D696");
        String blockMode = TextDecoder.decode(TextDecoder.hexToBytes("1AD186"));
        String encryptionPadding = TextDecoder.decode(TextDecoder.hexToBytes("17FC95E857A4CFBB14"));

        // Key size 16 is in bytes: generateEntry makes 16 random bytes, and verifyKeyInfo divides
        // the reported bit size by 8, so a 128-bit key matches. The algorithm string fills the
        // third slot, which SecretKeyParams returns through getAlias().
        return new SecretKeyWrapper.SecretKeyParams(alias, 16, algorithm, 1, blockMode, encryptionPadding);
    }

}
