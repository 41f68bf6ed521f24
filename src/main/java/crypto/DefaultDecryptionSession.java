/*
 * Keeps the private key, the secret key and the params across setter calls, and runs
 * BaseDecryptor.decryptWith on them only once all three are set. The fields remain after decrypt,
 * so the same session can decrypt again or have single inputs replaced. The inherited
 * four-argument decrypt is also available on a session.
 */
package crypto;

import java.security.PrivateKey;

import javax.crypto.SecretKey;

import app.otp.DecryptParams;
import app.otp.DecryptedData;
import app.crypto.CryptoConfig;
import app.crypto.CryptoException;

/**
 * Default implementation of {@link DecryptionSession}.
 */
class DefaultDecryptionSession extends BaseDecryptor implements DecryptionSession {

    private SecretKey secretKey;
    private PrivateKey privateKey;
    private DecryptParams params;


    DefaultDecryptionSession(CryptoConfig config) {
        super(config);
    }

    @Override
    public boolean isReady() {
        return privateKey != null && secretKey != null && params != null;
    }

    @Override
    public void setSecretKey(SecretKey secretKey) {
        this.secretKey = secretKey;
    }

    @Override
    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    @Override
    public void setParams(DecryptParams params) {
        this.params = params;
    }

    @Override
    public DecryptedData decrypt() throws CryptoException{
        // Setting any input back to null makes isReady false, so decrypt throws
        // IllegalStateException instead of reaching the decryptor with a null.
        if (!this.isReady()){
            throw new IllegalStateException("No ready to decrypt dat yet. Some data is missing");
        }
        return super.decryptWith(privateKey, secretKey, params);
    }
}
