/*
 * View-model for a QR scan screen that drives a LoginView. onScanResult parses the scanned text,
 * casts the result to QrPayload and, depending on its type, navigates on and shows the payload's
 * values. Between pauseScan and resumeScan, results are dropped. Unknown types and any exception
 * during parsing or casting fall back to the empty-state display.
 */
package app.activation;

import android.os.Bundle;

import app.auth.QrParser;
import app.base.ChecksummedPayload;
import app.qr.QrPayload;
import app.view.LoginView;

import com.google.zxing.Result;

import eu.inloop.viewmodel.AbstractViewModel;

import timber.log.Timber;

public class ScanViewModel extends AbstractViewModel<LoginView> {

    /**
     * Set by pauseScan and cleared by resumeScan; onScanResult checks it before doing anything
     * else.
     */
    private boolean scanPaused = false;

    private void showFirstResult(String activationCode) {
        getViewOptional().navigateNext();
        getViewOptional().showErrorMessage(activationCode);
    }

    private void showSecondResult(String eid) {
        getViewOptional().navigateNext();
        getViewOptional().showInfo(eid);
    }

    private void showThirdResult(String points, String token, String domain) {
        getViewOptional().navigateNext();
        getViewOptional().showCredentials(points, token, domain);
    }

    private void showDefaultError() {
        getViewOptional().showEmptyState();
        getViewOptional().hideLoading();
    }

    public void resumeScan() {
        scanPaused = false;
        getViewOptional().clearFields();
    }

    @Override
    public void clearView() {
        getViewOptional().clearFields();
        super.clearView();
    }

    public void pauseScan() {
        scanPaused = true;
        getViewOptional().showNetworkError();
    }

    public void onScanResult(Result scanResult) {
        try {
            // A result that arrives while paused only hides loading and is otherwise ignored.
            if (scanPaused) {
                getViewOptional().hideLoading();
                return;
            }
            String scanContent = scanResult.getText();
            ChecksummedPayload parsed = new QrParser(scanContent, "QR_SIGNING_KEY_PLACEHOLDER").getParsedQr();
            // If the parser returns some other ChecksummedPayload subtype, the cast throws a
            // ClassCastException, which the catch below handles like any parse failure.
            QrPayload info = (QrPayload) parsed;
            // QR3 passes only its secondary value and QR4 only its primary. QR5 and QR7 pass all
            // three, but for QR5 the tertiary value is null because parseType5 never sets it.
            switch (info.getType()) {
                case QR3:
                    showFirstResult(info.getSecondaryValue());
                    break;
                case QR4:
                    showSecondResult(info.getPrimaryValue());
                    break;
                case QR5:
                case QR7:
                    showThirdResult(info.getPrimaryValue(), info.getSecondaryValue(), info.getTertiaryValue());
                    break;
                default:
                    showDefaultError();
                    break;
            }
        } catch (Exception e) {
            Timber.e(e);
            showDefaultError();
        }
    }

    public void cancelScan() {
        getViewOptional().showLoading();
    }

    @Override
    public void onCreate(Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(arguments, savedInstanceState);
    }
}
