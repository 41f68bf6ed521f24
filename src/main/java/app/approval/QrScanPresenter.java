/*
 * Turns a decoded QR scan into the next screen of an approval flow. onQrScanned drops the scan
 * while scanning is paused. Identify URLs are then resolved by session through SessionResolver,
 * and the result goes to handleTransactionId and then loadOnlineTransaction. Other content is
 * parsed with an integrity key taken from the current domain's config: QR2 results are shown
 * directly, and QR1 results are fetched as online transactions. The scanPaused flag and the
 * pending lookup job are the only state; onDestroy cancels that job. Errors are logged and mapped
 * to view actions.
 */
package app.approval;

import app.approval.ui.ResultView;

import app.account.Account;
import app.account.TransactionCallback;

import app.aqr.identify.IdentifyUrlKt;

import app.auth.ManagerCache;
import app.auth.AppPreferences;
import app.auth.QrParser;
import app.auth.SessionResolver;

import app.base.ChecksummedPayload;

import app.config.FinishOptionsParser;

import app.qr2.UnsupportedQrVersionException;

import app.security2.SdkException;

import app.spoc.settings.ConfigClient;
import app.spoc.settings.ConfigSnapshot;

import app.state.QrType;

import Outcomes.EitherKt;

import android.content.Context;

import com.zallador.casemobilesdk.object.CMTransaction;
import com.zallador.idport.base.viewmodel.ErrorHandlingViewModel;
import com.zallador.idport.transaction.models.OnlineTransaction;
import com.zallador.idport.transaction.models.QrTransactionParser;
import com.google.zxing.Result;

import java.net.MalformedURLException;
import java.net.URL;

import kotlinx.coroutines.Job;

import timber.log.Timber;

public class QrScanPresenter extends ErrorHandlingViewModel<ResultView> {

    /*
    -----------------------------------------------------------------------------------------------------\

    Fields

    -----------------------------------------------------------------------------------------------------/
    */

    private boolean scanPaused;

    /**
     * Coroutine handle returned by resolveTransactionId and assigned only in loadQr1Transaction.
     * onDestroy cancels it so the session lookup does not outlive the presenter.
     */
    private Job job;

    /*
    -----------------------------------------------------------------------------------------------------\

    Public

    -----------------------------------------------------------------------------------------------------/
    */

    public void pauseScanning() {
        scanPaused = true;
        getViewOptional().showInfoDialog();
    }

    public void resumeScanning() {
        scanPaused = false;
        getViewOptional().showHelp();
    }

    public void onQrScanned(final Context context, Result result) {
        try {
            // While paused, a scan is ignored and the view is sent home; nothing is parsed or
            // logged.
            if (scanPaused) {
                getViewOptional().showHome();
                return;
            }

            String qrContent = result.getText();

            // isUrl is true only when the text parses as a URL and parseIdentifyUrl accepts it.
            // Any other URL, and any plain text, falls through to QrParser below.
            if (isUrl(qrContent)) {
                // This URL constructor cannot throw here, because isUrl already built a URL from
                // the same string.
                final String sessionId = IdentifyUrlKt.getSessionParam(new URL(qrContent));
                if (sessionId == null) {
                    this.showInvalidQr();
                } else {
                    loadQr1Transaction(context, sessionId);
                }
                return;
            }

            // getIntegrityKey throws a RuntimeException when the domain config or its key is
            // missing. The generic catch turns that into the invalid-QR screen.
            String integrityKey = getIntegrityKey(context);
            ChecksummedPayload parsedQr = new QrParser(qrContent, integrityKey).getParsedQr();
            // The casts depend on QrParser returning those subclasses for each type. A
            // ClassCastException would also land in the generic catch and show as an invalid QR.
            if (parsedQr.getType() == QrType.QR2) {
                onQr2Result((QrTransactionParser) parsedQr);
            } else if (parsedQr.getType() == QrType.QR1) {
                loadOnlineTransaction(context, ((FinishOptionsParser) parsedQr).getFinishUrl());
            } else {
                showInvalidQr();
            }
        } catch (UnsupportedQrVersionException e) {
            Timber.e(e);
            this.showQrError();
        } catch (Exception ex) {
            Timber.e(ex);
            this.showInvalidQr();
        }
    }

    /*
    -----------------------------------------------------------------------------------------------------\

    Lifecycle

    -----------------------------------------------------------------------------------------------------/
    */

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null!=job) {
            job.cancel(null);
        }
    }

    /*
    -----------------------------------------------------------------------------------------------------\

    Protected

    -----------------------------------------------------------------------------------------------------/
    */

    @Override
    public void handleCustomErrorCode(SdkException exception) {
        // Codes 204 to 207 each have their own view action; any other code returns the user to the
        // scanner.
        switch (exception.getCode()) {
            case 204:
                getViewOptional().showFinish();
                break;
            case 205:
                getViewOptional().showClose();
                break;
            case 206:
                getViewOptional().showBack();
                break;
            case 207:
                getViewOptional().showQuit();
                break;
            default:
                getViewOptional().showScanner();
        }
    }

    @Override
    public void handleNetworkException() {
        getViewOptional().showNetworkError();
    }

    /*
    -----------------------------------------------------------------------------------------------------\

    Private

    -----------------------------------------------------------------------------------------------------/
    */

    private String getIntegrityKey(Context context) {
        AppPreferences pref = AppPreferences.getInstance(context);
        // getOrElse calls throwSpocError when creation fails, so a missing client becomes a
        // RuntimeException instead of a null.
        ConfigClient spocManager = EitherKt.getOrElse(ConfigClient.create(context), QrScanPresenter::throwSpocError);

        String domain = pref.getTmpDomain();
        ConfigSnapshot spocConfig = spocManager.getConfig(domain);
        if (spocConfig == null) {
            throw new RuntimeException("SpocConfig not found for domain: " + domain);
        }

        String integrityKey = spocConfig.getOptString("integrityCheck");
        if (integrityKey == null) {
            throw new RuntimeException("Missing integrity key!");
        }
        return integrityKey;
    }

    private void showInvalidQr() {
        getViewOptional().showPrompt();
        getViewOptional().showHome();
    }

    /**
     * The id passed here is a finish URL, either taken from a QR1 payload or resolved from a
     * session. Progress is shown first, and every path below hides it again.
     */
    private void loadOnlineTransaction(final Context context, final String transactionId) {
        getViewOptional().showNext();
        getViewOptional().showProgress();

        try {
            Account account = ManagerCache.getAccount(context);
            // The outer try only covers the synchronous call. Failures inside the callback need
            // their own handling, which is why onTransaction has its own try.
            account.fetchCardDetails(context, transactionId, new TransactionCallback() {
                @Override
                public void onTransaction(CMTransaction cmTransaction) {
                    Timber.d("onGetTransactionSuccess");

                    try {
                        OnlineTransaction onlineTransaction = new OnlineTransaction(cmTransaction);

                        getViewOptional().hideProgress();
                        getViewOptional().showOnline(onlineTransaction);
                    } catch (Exception e) {
                        Timber.e(e);
                        getViewOptional().hideProgress();

                        getViewOptional().showScanner();
                    }
                }

                @Override
                public void onError(SdkException exception) {
                    Timber.e(exception);
                    getViewOptional().hideProgress();
                    // SDK errors go to the base class's processErrorResponse, not straight to a
                    // view action.
                    QrScanPresenter.this.processErrorResponse(context, exception);
                }
            });
        } catch (Exception e) {
            Timber.e(e);
            getViewOptional().hideProgress();

            getViewOptional().showScanner();
        }
    }

    private void loadQr1Transaction(Context context, final String sessionId) {
        getViewOptional().showNext();
        getViewOptional().showProgress();

        try {
            // The returned job is stored so onDestroy can cancel an unfinished lookup.
            job = SessionResolver.Companion.resolveTransactionId(context, sessionId, new SessionResolver.TransactionIdCallback() {
                @Override
                public void onSuccess(String sessionId) {
                    // The value delivered here is treated as a finish URL; handleTransactionId
                    // decides between loading it and showing details.
                    QrScanPresenter.this.handleTransactionId(context, sessionId);
                }

                @Override
                public void onError(RuntimeException exception) {
                    Timber.e(exception);
                    getViewOptional().hideProgress();
                    QrScanPresenter.this.showLoadError();
                }
            });
        } catch (Exception e) {
            Timber.e(e);
            getViewOptional().hideProgress();
            this.showLoadError();
        }
    }

    private void onQr2Result(QrTransactionParser qrTransactionParser) {
        getViewOptional().showNext();
        getViewOptional().showQr(qrTransactionParser.getQrTransaction());
    }

    private void showLoadError() {
        getViewOptional().showScanner();
    }

    private void showQrError() {
        getViewOptional().showAbort();
        getViewOptional().showHome();
    }

    /**
     * Returns false only on a MalformedURLException. A well-formed URL that is not an identify URL
     * returns false through isRight.
     */
    private Boolean isUrl(String url) {
        try {
            URL urlVal = new URL(url);
            return IdentifyUrlKt.parseIdentifyUrl(urlVal).isRight();
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * Has the shape getOrElse expects for its fallback, but it always throws, so it never returns
     * a value.
     */
    private static Object throwSpocError(Object exception) {
        throw new RuntimeException("Failed to create SpocManager instance.");
    }

    private void handleTransactionId(Context context, String finishUrl) {
        // A null or empty result means there is nothing to fetch. Progress is hidden and details
        // are shown instead of calling loadOnlineTransaction.
        if (finishUrl == null || finishUrl.isEmpty()) {
            getViewOptional().hideProgress();
            getViewOptional().showDetails();
            return;
        }

        loadOnlineTransaction(context, finishUrl);
    }
}
