package app.approval.ui;

import app.view2.BaseView;

/**
 * Progress screen commands: loading, a message, dismissal and retry.
 */
public interface TransactionProgressView extends BaseView {

    void showLoading();

    void dismiss();

    void showMessage(int textId);

    void onRetry2();
}
