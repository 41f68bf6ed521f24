package transaction.ui;

import app.view2.BaseView;

/**
 * Display callbacks for an activation screen, on top of BaseView.
 */
public interface ActivationView extends BaseView {
    void showLoading();

    void showMessage(String message);

    void hideProgress3();

    void showSuccess5();

    void showRetry();
}
