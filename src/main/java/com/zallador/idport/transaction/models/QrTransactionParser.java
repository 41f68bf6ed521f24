/*
 * Wraps checksummed QR data from the base class and turns its payload into a QRTransaction.
 */
package com.zallador.idport.transaction.models;

import app.base.ChecksummedPayload;

public class QrTransactionParser extends ChecksummedPayload {

    private QRTransaction qrTransaction;

    public QrTransactionParser(String data, String error_detection_code) throws Exception {
        super(data, error_detection_code);
    }

    /**
     * Builds the transaction from the inherited version and payload fields, not from the argument.
     * getQrTransaction returns null until this has run.
     */
    @Override
    protected void parseBody(String payload) {
        qrTransaction = new QRTransaction(this.version, this.payload);
    }

    public QRTransaction getQrTransaction() {
        return qrTransaction;
    }
}
