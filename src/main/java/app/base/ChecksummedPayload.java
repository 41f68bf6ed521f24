/*
 * Splits a '|'-separated payload into a type, a version and a code, checks the rest against that
 * code with HmacVerifier and the given secret, then hands it to the subclass's parseBody.
 */
package app.base;

import app.auth.HmacVerifier;
import app.state.QrType;

import app.crypto.CryptoException;

/**
 * Base class for '|'-separated payloads whose body is checked against
 * the checksum in the third field.
 */
public abstract class ChecksummedPayload {

    protected String payload;
    protected String[] parts;
    protected QrType type;
    protected int version;

    public ChecksummedPayload(String payload, String secret) throws Exception {
        this.payload = payload;
        this.parts = payload.split("\\|");
        this.type = QrType.valueOf(parts[0]);
        this.version = Integer.parseInt(parts[1]);
        // parseBody runs from inside this constructor, before any subclass field initializers or
        // constructor body have run.
        String body = verifyBody(secret);
        parseBody(body);
    }

    protected abstract void parseBody(String body) throws Exception;

    private String verifyBody(String secret) throws CryptoException {
        // For "T|1|C|data" the offset is 5, so "|data", leading separator included, is what the
        // code is checked against; the body returned is "data".
        String body = payload.substring(bodyOffset());
        HmacVerifier verifier = new HmacVerifier(body, secret);
        if (!verifier.matchesCode(parts[2])) {
            throw new RuntimeException("Invalid checksum.");
        }
        return body.substring(1);
    }

    // Index of the third '|' separator, where the body starts.
    private int bodyOffset() {
        int offset = 0;
        for (int i = 0; i < 3; i++) {
            offset = payload.indexOf("|", offset + 1);
        }
        return offset;
    }

    public QrType getType() {
        return type;
    }
}
