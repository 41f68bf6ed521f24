/*
 * Static helpers around the AndroidKeyStore: opening it, counting its entries, and checking what
 * type of entry an alias holds. Other helpers recognise specific failures by exception class,
 * exact message text and stack frames. classifyError combines these recognisers with the keystore
 * size to map an exception to -7777, -7776 or 0, and the recognisers are public so they can be
 * used alone. A failure to open the keystore surfaces as StorageException code -7772, which
 * getSize turns into -1.
 */
package app.security2;

import android.os.Build;

import app.log.Log2;
import app.security.StorageException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.SecretKey;

public class KeystoreUtils {

    /**
     * @param aks {@code KeyStore} of type {@code AndroidKeyStore}
     * @param alias alias associated with the key to check
     * @return key (either {@code java.security.PrivateKey} or {@code javax.crypto.SecretKey}
     * or {@code null} if not found
     * @throws KeyStoreException error occurred while checking if entry is available
     */
    private static Key getKey(KeyStore aks, String alias) throws KeyStoreException {
        try {
            return aks.getKey(alias, null); // password is not needed for AndroidKeyStore
        } catch (NoSuchAlgorithmException | UnrecoverableEntryException e) {
            throw new KeyStoreException("Error occurred while checking if keystore contains entry.");
        }
    }

    /**
     * Checks for an {@code InvalidKeyException} caused by a {@code BadPaddingException}
     * thrown from {@code com.android.org.conscrypt.NativeCrypto.RSA_private_decrypt}.
     *
     * @param error error
     * @return {@code true} if error pass filter
     */
    public static boolean isRsaDecryptFailure(Throwable error) {
        // Every condition must hold, and the && order guards each dereference. An
        // InvalidKeyException passes when its cause is a BadPaddingException with one of the two
        // RSA padding messages, thrown from NativeCrypto.RSA_private_decrypt at the top frame. The
        // same cause thrown from any other frame fails.
        return error != null &&
            error instanceof InvalidKeyException &&
            error.getCause() != null &&
            error.getCause() instanceof BadPaddingException &&
            isRsaPaddingError(error.getCause().getMessage()) &&
            error.getCause().getStackTrace().length > 1 &&
            "com.android.org.conscrypt.NativeCrypto".equals(error.getCause().getStackTrace()[0].getClassName()) &&
            "RSA_private_decrypt".equals(error.getCause().getStackTrace()[0].getMethodName());
    }

    /**
     * For a StorageException on API 23 or lower, an unwrap error whose cause passes
     * isRsaDecryptFailure gives -7777 at once. Any other StorageException gives -7777 only when
     * the keystore is empty. A size of -1, meaning it could not be opened, falls through to 0.
     */
    public static int classifyError(Exception exception) {
        if (exception instanceof StorageException) {
            if (isOldAndroid() && isStorageKeyUnwrapError(exception) && isRsaDecryptFailure(exception.getCause())) {
                return -7777;
            } else {
                int size = getSize();
                Log2.verbose("Utils:AKS", "AKS size: " + size);
                if (size == 0) {
                    return -7777;
                }
            }
        } else if (exception instanceof IllegalArgumentException) {
            // This needs API 23 or lower, the exact message "key.length == 0" and the
            // SecretKeySpec-under-unwrap stack shape. Then an empty keystore gives -7777, and any
            // other size gives 0.
            if (isOldAndroid() && isZeroLengthKeyError(exception.getMessage()) && isWrapperUnwrapFailure(exception)) {
                int size = getSize();
                Log2.verbose("Utils:AKS", "AKS size: " + size);
                if (size == 0) {
                    return -7777;
                } else {
                    return 0;
                }
            }
        } else if (exception instanceof IllegalStateException) {
            // Only the exact key generation message gives -7776. Every other
            // IllegalStateException, and every other exception type, ends at 0.
            if (isKeyGenFailure(exception.getMessage())) {
                return -7776;
            }
        }
        return 0;
    }

    /**
     * Below API 28 the keystore's own entryInstanceOf answers. From 28 on, the answer is rebuilt
     * from getKey, so an alias with no key counts only as a trusted certificate entry.
     */
    public static boolean containsEntryOfType(KeyStore aks, String alias, Class<? extends java.security.KeyStore.Entry> entryType) throws KeyStoreException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return aks.entryInstanceOf(alias, entryType);
        } else {
            if (!aks.containsAlias(alias)) {
                return false;
            }

            Key key = getKey(aks, alias);
            return matchesEntryType(key, entryType);
        }
    }

    /**
     * A key that is neither a PrivateKey nor a SecretKey throws IllegalStateException instead of
     * returning false.
     */
    private static boolean matchesEntryType(Key key, Class<? extends java.security.KeyStore.Entry> entryType) {
        if (key == null) {
            return entryType == java.security.KeyStore.TrustedCertificateEntry.class;
        }
        if (key instanceof PrivateKey) {
            return entryType == java.security.KeyStore.PrivateKeyEntry.class;
        } else if (key instanceof SecretKey) {
            return entryType == java.security.KeyStore.SecretKeyEntry.class;
        }
        throw new IllegalStateException("Unknown entry type");
    }

    /**
     * Opens a fresh keystore instance on each call. -1 means it could not be opened or counted,
     * which callers must not mistake for 0.
     */
    public static int getSize() {
        int size;
        try {
            size =  openAndroidKeyStore().size();
        } catch (StorageException | KeyStoreException e) {
            Log2.verbose("Utils:AKS", "Error while getting AKS size: " + e.getMessage());
            size = -1;
        }

        return size;
    }

    private static boolean isRsaPaddingError(String errorMessage) {
        // Substring match on either OpenSSL padding message; a null message gives false.
        return errorMessage != null && (errorMessage.contains("RSA_padding_check_PKCS1_type_2:block type is not 02") ||
                errorMessage.contains("RSA_padding_check_PKCS1_type_2:pkcs decoding error"));
    }

    public static boolean isStorageKeyUnwrapError(Exception error) {
        // The class, the exact message and code -7775 must all match.
        return error instanceof StorageException &&
            "Error occurred while unwrapping storage key".equals(error.getMessage()) &&
            ((StorageException)error).getCode() == -7775;
    }

    public static boolean isWrapperUnwrapFailure(Exception error) {
        // Requires more than four frames. Frame 0 must be the SecretKeySpec constructor, frame 2
        // Cipher.unwrap and frame 3 SecretKeyWrapper.unwrap; frame 1 is not checked.
        return error.getStackTrace().length > 4 &&
            "javax.crypto.spec.SecretKeySpec".equals(error.getStackTrace()[0].getClassName()) &&
            "<init>".equals(error.getStackTrace()[0].getMethodName()) &&
                "javax.crypto.Cipher".equals(error.getStackTrace()[2].getClassName()) &&
            "unwrap".equals(error.getStackTrace()[2].getMethodName()) &&
            "com.zallador.casemobilesdk.core.crypto.algorithms.SecretKeyWrapper".equals(error.getStackTrace()[3].getClassName()) &&
            "unwrap".equals(error.getStackTrace()[3].getMethodName());
    }

    public static KeyStore openAndroidKeyStore() throws StorageException {
        KeyStore keyStore;
        try {
            // Each call creates and loads a new KeyStore object; nothing is cached.
            keyStore = KeyStore.getInstance("AndroidKeyStore");

            keyStore.load(null); // Keystore password must be set to null
        } catch (KeyStoreException | IOException | CertificateException | NoSuchAlgorithmException e) {
            throw new StorageException(-7772, "Error while loading AKS", e);
        }

        return keyStore;
    }

    public static boolean isAndroidKeyStore(KeyStore keyStore) {
        return "AndroidKeyStore".equals(keyStore.getType());
    }

    public static boolean isOldAndroid() {
        // True for API level 23 and below.
        return Build.VERSION.SDK_INT <= 23;
    }
    
    public static boolean isKeyGenFailure(String message) {
        // Exact equality, not a substring match.
        return message != null && "could not generate key in keystore".equals(message);
    }

    public static boolean isZeroLengthKeyError(String message) {
        // Calling equals on the literal makes a null message give false.
        return "key.length == 0".equals(message);
    }
}
