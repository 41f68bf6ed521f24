package app.auth;

import app.base.ChecksummedPayload;
import app.config.FinishOptionsParser;
import app.qr.QrPayload;
import app.state.QrType;

import com.zallador.idport.transaction.models.QrTransactionParser;

/**
 * Splits a pipe-delimited QR string, requires at least four fields and reads the first field as a
 * QrType name. It then builds the payload parser for that type from the whole string and the tag.
 * An unknown name makes QrType.valueOf throw before the switch is reached. Example: "QR5|a|b|c"
 * splits into four fields and yields a QrPayload.
 */
public class QrParser {

  private ChecksummedPayload parsedQr;

  public QrParser(String qr, String tag) throws Exception {
    String[] parts = qr.split("\\|");
    if (parts.length < 4) {
      throw new RuntimeException("Invalid QR code.");
    }
    QrType type = QrType.valueOf(parts[0]);
    selectParser(type, qr, tag);
  }

  private void selectParser(QrType type, String qr, String tag) throws Exception {
    switch (type) {
      case QR1:
        parsedQr = new FinishOptionsParser(qr, tag);
        break;
      case QR2:
        parsedQr = new QrTransactionParser(qr, tag);
        break;
      case QR7:
      case QR5:
      case QR4:
      case QR3:
        parsedQr = new QrPayload(qr, tag);
        break;
      default:
        throw new RuntimeException("Unknown QR type.");
    }
  }

  public ChecksummedPayload getParsedQr() {
    return parsedQr;
  }
}
