package app.jwe;

import android.util.Base64;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import org.json.JSONObject;

/**
 * Builds the encrypter for the server's encryption key, given as an RSA JSON Web Key (RFC 7517):
 * {"kty": "RSA", "n": ..., "e": ..., optional "kid" and "alg"}. "n" and "e" are Base64url.
 */
public final class JweEncrypterFactory {

    private JweEncrypterFactory() {
    }

    /**
     * No key gives no encrypter (null), and values then go to the server as they are. A key that
     * is not an RSA key, or names an algorithm other than "RSA-OAEP" or "RSA-OAEP-256", throws
     * IllegalArgumentException. Without "alg", "RSA-OAEP-256" is used.
     */
    public static JweEncrypter create(JSONObject jwk) {
        if (jwk == null) {
            return null;
        }
        if (!"RSA".equals(jwk.optString("kty"))) {
            throw new IllegalArgumentException("Unsupported JWE key type: " + jwk.optString("kty"));
        }
        String algorithm = jwk.optString("alg", "RSA-OAEP-256");
        if (!"RSA-OAEP".equals(algorithm) && !"RSA-OAEP-256".equals(algorithm)) {
            throw new IllegalArgumentException("Unsupported JWE key algorithm: " + algorithm);
        }
        String keyId = jwk.has("kid") ? jwk.optString("kid") : null;
        try {
            BigInteger modulus = new BigInteger(1, decode(jwk.optString("n")));
            BigInteger exponent = new BigInteger(1, decode(jwk.optString("e")));
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
            return new JweEncrypter(publicKey, algorithm, keyId);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid JWE key.", e);
        }
    }

    private static byte[] decode(String value) {
        if (value.isEmpty()) {
            throw new IllegalArgumentException("Missing key value.");
        }
        return Base64.decode(value, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
