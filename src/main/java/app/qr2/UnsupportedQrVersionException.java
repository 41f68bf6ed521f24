package app.qr2;

import app.state.QrType;

/**
 * Unchecked, so callers need not declare it; the message names both the version and the type.
 */
public class UnsupportedQrVersionException extends RuntimeException {
    public UnsupportedQrVersionException(int version, QrType type) {
        super("Unsupported QR code version " + version + " for QR code type " + type);
    }

    /**
     * For payloads other than QR codes, e.g. a transaction's JSON, with the caller's message.
     */
    public UnsupportedQrVersionException(String message) {
        super(message);
    }
}
