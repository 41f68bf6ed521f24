package crypto;

import java.security.PrivateKey;

import javax.crypto.SecretKey;

import app.otp.DecryptParams;
import app.otp.DecryptedData;
import app.crypto.CryptoException;

/**
 * Interface of object that holds decryption resources in stateful manner.
 * To decrypt cryptogram, you have to specify following parameters:
 * <ul>
 * <li> symmetric key
 * <li> private key
 * <li> decryption parameters
 * </ul>
 */
public interface DecryptionSession {

    /**
     * Set symmetric key used for decryption.
     *
     * @param secretKey is instance of client side symmetric key
     */
    void setSecretKey(SecretKey secretKey);

    /**
     * Set private key used for decryption.
     *
     * @param key is instance of class which implements {@link PrivateKey} interface
     */
    void setPrivateKey(PrivateKey key);

    /**
     * Set parameters for one systems decryption process.
     *
     * @param params for decryption process
     */
    void setParams(DecryptParams params);

    /**
     * Check, if all necessary data are already provided.
     *
     * @return true, if all params are available, otherwise false
     */
    boolean isReady();

    /**
     * Start decryption process.
     *
     * @return {@link DecryptedData} parsed from the decrypted data
     * @throws CryptoException when the decrypted data cannot be read or has wrong size
     * @throws IllegalStateException when some decryption parameter is missing
     */
    DecryptedData decrypt() throws CryptoException;
}
