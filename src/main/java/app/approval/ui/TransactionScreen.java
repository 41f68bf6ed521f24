package app.approval.ui;

import app.spoc.settings.ConfigSnapshot;
import app.view2.PinEntryView;

import com.zallador.idport.transaction.models.OnlineTransaction;
import com.zallador.idport.transaction.models.Transaction;
import com.zallador.sensitiveuserinputview.SecureString;

import android.content.Context;

/**
 * Transaction flow screen. It extends PinEntryView, so it also handles PIN entry, and getContext
 * gives callers an Android Context.
 */
public interface TransactionScreen extends PinEntryView {

    Context getContext();

    void showStep(int stepNum);

    void showNotice();

    void showPinEntry();

    void showTitle(String transactionTitle);

    void showConfirmation();

    void showTransactionDetail();

    void showTransaction(Transaction transaction, ConfigSnapshot configSnapshot);

    void setButtonsEnabled(boolean nextVisible, boolean cancelVisible);

    void showCancel();

    /**
     * The PIN is passed as a SecureString rather than a plain String.
     */
    void showOnlineTransaction(OnlineTransaction transaction, SecureString pin);

    void showAuthorization();

    void hideProgress2();

    void setProgress(int progressShown);

    void showError();

    void showSummary();

    void showResult();

    void showSuccess2();

    void showRetry();

    void showTimeout2();

    void showSigning();

    void showCancelDialog();

    void finishFlow();

    void clearInput();

    void goBack();

    void dismiss();
}
