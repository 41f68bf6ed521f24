package app.jwe;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encrypts values for the server as JWE compact serialization (RFC 7516): a fresh AES-256 content
 * key encrypts the value with AES-GCM ("enc": "A256GCM"), and the server's RSA key wraps the
 * content key with RSA-OAEP ("alg": "RSA-OAEP" with SHA-1, or "RSA-OAEP-256" with SHA-256).
 */
public class JweEncrypter {

    private static final int IV_BYTES = 12;
    private static final int TAG_BITS = 128;

    private final PublicKey publicKey;
    private final String algorithm;
    private final String keyId;
    private final SecureRandom random = new SecureRandom();

    JweEncrypter(PublicKey publicKey, String algorithm, String keyId) {
        this.publicKey = publicKey;
        this.algorithm = algorithm;
        this.keyId = keyId;
    }

    /**
     * Returns header.encryptedKey.iv.ciphertext.tag, each part Base64url without padding. The
     * value is encoded as UTF-8.
     */
    public String encrypt(String plainText) throws JweException {
        try {
            JSONObject header = new JSONObject();
            header.put("alg", algorithm);
            header.put("enc", "A256GCM");
            if (keyId != null) {
                header.put("kid", keyId);
            }
            String encodedHeader = encode(header.toString().getBytes(StandardCharsets.UTF_8));

            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(256, random);
            SecretKey contentKey = keyGenerator.generateKey();

            Cipher keyCipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
            keyCipher.init(Cipher.ENCRYPT_MODE, publicKey, oaepParameters(algorithm), random);
            byte[] encryptedKey = keyCipher.doFinal(contentKey.getEncoded());

            byte[] iv = new byte[IV_BYTES];
            random.nextBytes(iv);
            Cipher contentCipher = Cipher.getInstance("AES/GCM/NoPadding");
            contentCipher.init(Cipher.ENCRYPT_MODE, contentKey, new GCMParameterSpec(TAG_BITS, iv));
            // The additional authenticated data is the ASCII of the encoded header.
            contentCipher.updateAAD(encodedHeader.getBytes(StandardCharsets.US_ASCII));
            byte[] sealed = contentCipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));

            // The JDK appends the tag to the ciphertext; JWE carries the two as separate parts.
            int tagLength = TAG_BITS / 8;
            byte[] cipherText = new byte[sealed.length - tagLength];
            byte[] tag = new byte[tagLength];
            System.arraycopy(sealed, 0, cipherText, 0, cipherText.length);
            System.arraycopy(sealed, cipherText.length, tag, 0, tagLength);

            return encodedHeader + "." + encode(encryptedKey) + "." + encode(iv) + "."
                    + encode(cipherText) + "." + encode(tag);
        } catch (GeneralSecurityException | JSONException e) {
            throw new JweException("JWE encryption failed.", e);
        }
    }

    /**
     * OAEP parameters of a JWE key algorithm: both digests SHA-1 for "RSA-OAEP", SHA-256 for
     * "RSA-OAEP-256".
     */
    static OAEPParameterSpec oaepParameters(String algorithm) {
        if ("RSA-OAEP-256".equals(algorithm)) {
            return new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);
        }
        return new OAEPParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
    }

    private static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
