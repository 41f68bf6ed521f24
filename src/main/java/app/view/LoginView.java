/*
 * View contract for a login screen covering credentials, loading, messages and navigation;
 * showNetworkError defaults to showing the network dialog.
 */
package app.view;

import eu.inloop.viewmodel.IView;

public interface LoginView extends IView {
    void showErrorMessage(String message);

    void showLoading();

    void hideLoading();

    void showEmptyState();

    void showCredentials(String username, String password, String url);

    void clearFields();

    void showInfo(String info);

    void navigateNext();

    void showNetworkDialog();

    default void showNetworkError() {
        showNetworkDialog();
    }
}
