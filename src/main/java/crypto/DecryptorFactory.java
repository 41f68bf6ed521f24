/*
 * Creates a new stateful session or a new stateless decryptor on each call, both bound to the
 * given config, and exposes the package-private classes only through their interfaces.
 */
package crypto;

import app.crypto.CryptoConfig;

public class DecryptorFactory {

    public static DecryptionSession createSession(CryptoConfig config) {
        return new DefaultDecryptionSession(config);
    }

    public static Decryptor createDecryptor(CryptoConfig config) {
        return new BaseDecryptor(config);
    }
}
