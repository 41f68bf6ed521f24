package app.ui3;

import app.view2.BaseView;

import android.content.Context;

import com.zallador.idport.transaction.models.OnlineTransaction;

/**
 * Screen contract for an online payment; the presenter drives progress, result and cancellation
 * through these calls.
 */
public interface PaymentView extends BaseView {

    void showTransaction(OnlineTransaction transaction);

    void showFailure();

    void finishScreen();

    void retry();

    void showCancelled();

    void dismissDialog();

    /** The update dialog: continue or restart. */
    void showUpdateDialog();

    /** Opens the screen that asks for the notification permission. */
    void showPushPermission();

    void dismissProgress();

    Context getViewContext();

    /** The transaction could not be loaded. */
    void showTransactionFailure();

    default void showProgress3() {
        showProgress();
    }

    default void hideProgress6() {
        dismissProgress();
    }

    @Override
    default void hideProgress() {
        dismissProgress();
    }

    default Context getContext3() {
        return getViewContext();
    }

    /** The session is ready: the user chooses to continue or restart. */
    default void showSuccess6() {
        showUpdateDialog();
    }
}
