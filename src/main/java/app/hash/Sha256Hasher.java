/*
 * Computes SHA-256 over the SHA-256 of the first input followed by the second and third inputs. It
 * uses a new digest on each call, so calls share no state.
 */
package app.hash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.crypto.CryptoException;

public class Sha256Hasher implements TripleInputHash {

    private static MessageDigest newSha256Digest() throws CryptoException {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException noSuchAlgo) {
            throw new CryptoException(-8882,
                    "SHA-256 is not supported on device", noSuchAlgo);
        }
    }

    @Override
    public byte[] hashThreeParts(byte[] first, byte[] second, byte[] third) throws CryptoException {
        MessageDigest messageDigest = newSha256Digest();
        // first has no null check, unlike second and third. For inputs a, null and c, the result
        // is SHA-256(SHA-256(a) || c).
        messageDigest.update(first);
        byte[] intermediate = messageDigest.digest();
        messageDigest.reset();
        messageDigest.update(intermediate);
        if (second != null) {
            messageDigest.update(second);
        }
        if (third != null) {
            messageDigest.update(third);
        }
        return messageDigest.digest();
    }
}
