package app.crypto;

import org.json.JSONObject;

/**
 * Crypto parameters of an account, sent by the server at activation and stored with the account
 * as a type number and a JSON object. The JSON keys read here:
 * <ul>
 * <li>"ocraSuite": OCRA suite of PIN signatures, e.g. "OCRA-1:HOTP-SHA256-8:QH64-T30S"</li>
 * <li>"ocraSuiteBiometric": OCRA suite of biometric signatures; defaults to "ocraSuite"</li>
 * <li>"encrypted": whether the PIN block is AES-encrypted again under a PIN-derived key (false)</li>
 * <li>"pinRequired", "pinSet": whether the account needs a PIN, and whether one is set (false)</li>
 * <li>"fixedSalt": whether the given salt is used as is rather than re-drawn from it (false)</li>
 * <li>"iterations", "keyLength": PBKDF2 iterations (10000) and derived key bytes (32)</li>
 * <li>"pinSecretSize", "encSecretSize", "fpSecretSize": byte sizes of the secrets in a decrypted
 * response (16, 16, 32)</li>
 * </ul>
 */
public class CryptoConfig {

    public final int type;
    public final JSONObject params;

    public CryptoConfig(int type, JSONObject params) {
        this.type = type;
        this.params = params;
    }

    /**
     * OCRA suite of the signatures made with the given kind of authentication.
     */
    public String algorithmName(boolean biometric) {
        String suite = params.optString("ocraSuite", null);
        if (biometric) {
            return params.optString("ocraSuiteBiometric", suite);
        }
        return suite;
    }

    public boolean isEncrypted() {
        return params.optBoolean("encrypted", false);
    }

    public boolean isPinRequired() {
        return params.optBoolean("pinRequired", false);
    }

    public boolean isPinSet() {
        return params.optBoolean("pinSet", false);
    }

    public boolean usesProvidedSalt() {
        return params.optBoolean("fixedSalt", false);
    }

    public int getIterations() {
        return params.optInt("iterations", 10000);
    }

    public int getKeyLength() {
        return params.optInt("keyLength", 32);
    }

    public int getPinSecretSize() {
        return params.optInt("pinSecretSize", 16);
    }

    public int getEncSecretSize() {
        return params.optInt("encSecretSize", 16);
    }

    public int getFpSecretSize() {
        return params.optInt("fpSecretSize", 32);
    }
}
