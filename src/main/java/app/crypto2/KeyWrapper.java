package app.crypto2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import app.log.Log2;
import app.security.StorageException;

/**
 * Class to wrap (encrypt) keys with RSA algorithm and Android Keystore. Only API min 18 supported.
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class KeyWrapper {
    private final Cipher cipher;
    private final KeyPair keyPair;

    /**
     * Creates new instance of KeyWrapper object. Generates a new key pair in the Android Keystore if the alias
     * does not exist yet.
     *
     * @param context context
     * @param alias   alias of the Android Keystore key
     * @throws StorageException if an exception occurred during generation or retrieval of the keypair
     */
    @Deprecated
    @SuppressLint("GetInstance")
    public KeyWrapper(Context context, String alias) throws StorageException {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            if (!keyStore.containsAlias(alias)) {
                generateKey(context, alias);
            }

            final KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);

            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            keyPair = new KeyPair(privateKeyEntry.getCertificate().getPublicKey(), privateKeyEntry.getPrivateKey());
        } catch (IOException | NoSuchAlgorithmException | NoSuchPaddingException | NoSuchProviderException | InvalidAlgorithmParameterException |
                 KeyStoreException | CertificateException | UnrecoverableEntryException e) {
            String message = "Error while retrieving wrapping key from keystore";
            Log2.info("CRYPTO:SecretKeyWrapper", message + ":" + e.getMessage());
            throw new StorageException(-7772, message, e);
        }
    }

    /**
     * Generate new RSA KeyPair key in the Android KeyStore.
     *
     * @param context context
     * @param alias   alias
     * @throws NoSuchProviderException            throw if unable to generate key pair
     * @throws NoSuchAlgorithmException           throw if unable to generate key pair
     * @throws InvalidAlgorithmParameterException throw if unable to generate key pair
     */
    @Deprecated
    private static void generateKey(Context context, String alias) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        AlgorithmParameterSpec spec = buildKeySpec(context, alias);
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
        keyGen.initialize(spec);
        keyGen.generateKeyPair();
    }

    @Deprecated
    private static AlgorithmParameterSpec buildKeySpec(Context context, String alias) {
        return new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .build ();
    }

    /**
     * Check existence of the given key in the android keystore.
     *
     * @param alias of the key
     * @return true if the key is in android keystore, false otherwise.
     */
    public boolean keyExists(String alias)  {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            return keyStore.containsAlias(alias) && keyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            Log2.info("CRYPTO:SecretKeyWrapper", "Error while checking existence of wrapping key in keystore:" + e.getMessage());
            Log2.error("CRYPTO:SecretKeyWrapper", e);
            return false;
        }
    }

    /**
     * Unwrap (decrypt) given SecretKey with RSA algorithm from private key stored in the Android Keystore.
     *
     * @param wrappedKey    key to be decrypted
     * @param wrappedKeyAlg algorithm of the key to be decypted
     * @return decrypted key
     */
    public SecretKey unwrap(byte[] wrappedKey, String wrappedKeyAlg) throws GeneralSecurityException {
        cipher.init(Cipher.UNWRAP_MODE, keyPair.getPrivate());
        return (SecretKey) cipher.unwrap(wrappedKey, wrappedKeyAlg, Cipher.SECRET_KEY);
    }

    /**
     * Wrap (encrypt) given SecretKey with RSA algorithm from public key stored in the Android Keystore.
     *
     * @param key SecretKey to be encrypted
     * @return encrypted key
     */
    public byte[] wrap(SecretKey key) throws GeneralSecurityException  {
        cipher.init(Cipher.WRAP_MODE, keyPair.getPublic());
        return cipher.wrap(key);
    }

}
