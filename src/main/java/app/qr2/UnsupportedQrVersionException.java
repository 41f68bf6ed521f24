package app.qr2;

import app.state.QrType;

/**
 * Unchecked, so callers need not declare it; the message names both the version and the type.
 */
public class UnsupportedQrVersionException extends RuntimeException {
    public UnsupportedQrVersionException(int version, QrType type) {
        super("Unsupported QR code version " + version + " for QR code type " + type);
    }
}
