package app.crypto;

import org.json.JSONException;
import org.json.JSONObject;

import app.hash.CmHash;
import app.hash.DoubleInputHash;
import app.hash.Sha256Hasher;
import app.hash.TripleInputHash;
import crypto.size.SizeInfo;
import storage.ReadableUserData;

/**
 * Gives the algorithms of a {@link CryptoConfig}.
 */
public class CryptoRegistry {

    private CryptoRegistry() {
    }

    /**
     * The config stored with the account. Missing or unparsable params throw
     * IllegalStateException.
     */
    public static CryptoConfig fromStorage(ReadableUserData storage) {
        String params = storage.getAlgParams();
        if (params == null) {
            throw new IllegalStateException("Crypto config not found in storage.");
        }
        try {
            return new CryptoConfig(storage.getAlgType(), new JSONObject(params));
        } catch (JSONException e) {
            throw new IllegalStateException("Crypto config not found in storage.");
        }
    }

    /**
     * AES under the secret key inside, RSA outside.
     */
    public static KeyWrapper hybridEncryptor(CryptoConfig config) {
        return new AesKeyWrapper();
    }

    /**
     * RSA only; the secret key is not used.
     */
    public static KeyWrapper rsaEncryptor(CryptoConfig config) {
        return new RsaKeyWrapper();
    }

    /**
     * PBKDF2 over (input, salt) with the config's iterations and key length. With addParity each
     * derived byte gets odd parity in its lowest bit.
     */
    public static DoubleInputHash keyDerivation(CryptoConfig config, boolean addParity) {
        final CmHash hash = new CmHash(config.getIterations(), config.getKeyLength());
        if (!addParity) {
            return hash;
        }
        return (input, salt) -> {
            byte[] key = hash.hashTwoParts(input, salt);
            for (int i = 0; i < key.length; i++) {
                int b = key[i] & 0xFE;
                key[i] = (byte) ((Integer.bitCount(b) % 2 == 0) ? b | 1 : b);
            }
            return key;
        };
    }

    /**
     * Hash of a signed payload with the key-material status.
     */
    public static TripleInputHash hasherFor(CryptoConfig config) {
        return new Sha256Hasher();
    }

    public static SizeInfo getSizeInfo(CryptoConfig config) {
        return new SizeInfo(config.getPinSecretSize(), config.getEncSecretSize(), config.getFpSecretSize());
    }
}
