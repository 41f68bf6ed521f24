package transaction.ui;

import app.view2.BaseView;

/**
 * Display callbacks for an activation screen, on top of BaseView.
 */
public interface ActivationView extends BaseView {
    void showLoading();

    void showMessage(String message);

    /** The new name has been saved. */
    void onDeviceNameUpdated();

    default void hideProgress3() {
        onDeviceNameUpdated();
    }

    /** The name is too short or too long. */
    void showNameLengthError();

    default void showSuccess5() {
        showNameLengthError();
    }

    void showRetry();
}
