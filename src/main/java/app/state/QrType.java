package app.state;

/**
 * This class represents different types of QR code
 *
 */
public enum QrType {
    /**
     * There is no QR6, so ordinal() does not match the numeric suffix after QR5.
     */
    QR1, QR2, QR3, QR4, QR5, QR7
}
