package app.approval.ui;

import app.view2.BaseView;

/**
 * Progress screen commands: loading, a message, dismissal and retry.
 */
public interface TransactionProgressView extends BaseView {

    void showLoading();

    void dismiss();

    void showMessage(int textId);

    /** The card read is not the one linked to this account: the user may try again or give up. */
    void showError();

    default void onRetry2() {
        showError();
    }
}
