package transaction.ui;

import app.view2.BaseView;

/**
 * Display callbacks for a transaction list, covering empty, offline, error, retry and cancelled
 * states.
 */
public interface TransactionView extends BaseView
{
    void showConfirmDialog();

    void showEmptyState2();

    void showProgress2();

    void refreshList();

    void showError(String error);

    void showCancelled();

    void hideProgress5();

    void showTransactions();

    void showRetry();

    void showOffline();

    void clearList();
}
