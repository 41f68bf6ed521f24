package app.view2;

import eu.inloop.viewmodel.IView;

/**
 * Screen callbacks shared by ActivationView, PinEntryView and DeactivationViewModel's view calls.
 */
public interface BaseView extends IView {

    void showNetworkError();

    void showProgress();

    void showTimeout();

    void showSuccess();

    void showWarning();

    void hideKeyboard();

    void showEmptyState();

    void onRetry();

    void hideProgress();

    void showInfo();

    void showDelay(long delay);

    void navigateBack();

    void closeScreen();
}
