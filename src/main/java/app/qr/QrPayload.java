/*
 * Holds up to three string values from a checksummed QR payload, chosen by QR type. The parent
 * class provides type, version and the split parts. parseBody dispatches on type to a parser that
 * accepts only version 1 and copies fixed positions from parts, starting at index 3. Any value a
 * type does not set keeps its prior value, which is null in a new object.
 */
package app.qr;

import app.base.ChecksummedPayload;
import app.qr2.UnsupportedQrVersionException;
import app.state.QrType;

public class QrPayload extends ChecksummedPayload {
    private String primaryValue;
    private String secondaryValue;
    private String tertiaryValue;

    /**
     * Each type parser throws UnsupportedQrVersionException for any version other than 1 before it
     * reads any part.
     */
    private void parseType3() {
        if (version != 1) {
            throw new UnsupportedQrVersionException(version, type);
        }
        primaryValue = null;
        secondaryValue = parts[3];
    }

    private void parseType4() {
        if (version != 1) {
            throw new UnsupportedQrVersionException(version, type);
        }
        primaryValue = parts[3];
        secondaryValue = null;
    }

    private void parseType5() {
        if (version != 1) {
            throw new UnsupportedQrVersionException(version, type);
        }
        primaryValue = parts[3];
        secondaryValue = parts[4];
    }

    /**
     * QR7 reads parts[3] to parts[5], so it needs at least six parts; fewer parts cause an index
     * exception.
     */
    private void parseType7() {
        if (version != 1) {
            throw new UnsupportedQrVersionException(version, type);
        }
        primaryValue = parts[3];
        secondaryValue = parts[4];
        tertiaryValue = parts[5];
    }

    @Override
    protected void parseBody(String payload) {
        // QR3, QR4, QR5 and QR7 are the only accepted types, and any other type throws a
        // RuntimeException.
        switch (type) {
            case QR5:
                parseType5();
                break;
            case QR3:
                parseType3();
                break;
            case QR4:
                parseType4();
                break;
            case QR7:
                parseType7();
                break;
            default:
                throw new RuntimeException("Unsupported QR type");
        }
    }

    public QrPayload(String payload, String secretKey) throws Exception {
        super(payload, secretKey);
    }

    @Override
    public QrType getType() {
        return type;
    }

    public String getSecondaryValue() {
        return secondaryValue;
    }

    public String getTertiaryValue() {
        return tertiaryValue;
    }

    public String getPrimaryValue() {
        return primaryValue;
    }
}
