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



    void showError();


    void showResult();


    void showRetry();


    void showSigning();

    void showCancelDialog();

    void finishFlow();

    void clearInput();

    void goBack();

    void dismiss();

    /** Input is locked while a request runs. */
    void onPinReset();

    /** The last PIN digit is removed. */
    void clearPinInput();

    void appendPinDigit(char digit);

    /** Input works again. */
    void closeKeyboard();

    void hideApproveLayoutAnimated();

    void openHome();

    void openNetworkError();

    void showProgressDialog(int descRes);

    void dismissProgressDialog();

    void showErrorDialog();

    @Override
    default void resetPin() {
        onPinReset();
    }

    @Override
    default void showFingerprint() {
        closeKeyboard();
    }

    @Override
    default void onBack() {
        clearPinInput();
    }

    @Override
    default void appendDigit(char digit) {
        appendPinDigit(digit);
    }

    @Override
    default void showNetworkError() {
        openNetworkError();
    }

    /** A request runs: its progress dialog shows the given text. */
    default void setProgress(int descRes) {
        showProgressDialog(descRes);
    }

    default void showSummary() {
        dismissProgressDialog();
    }

    default void hideProgress2() {
        dismissProgressDialog();
    }

    /** The transaction ran out while the screen was away: back to the home screen. */
    default void showTimeout2() {
        openHome();
    }

    /** The PIN reminder. */
    default void showSuccess2() {
        showErrorDialog();
    }

    /** The transaction needs the NFC card: the card screen is opened. */
    default void showPrompt(OnlineTransaction transaction, SecureString pin) {
        showOnlineTransaction(transaction, pin);
    }
}
