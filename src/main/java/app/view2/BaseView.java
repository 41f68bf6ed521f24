/*
 * Declares the screen operations that views in this package build on: progress on and off, network
 * and success messages, and the states an instance or method can be in.
 */
package app.view2;

import eu.inloop.viewmodel.IView;

public interface BaseView extends IView {

    void showNetworkError();

    void showProgress();

    void showInstanceDeactivated();

    void showSuccess();

    void showMethodDeactivated();

    void showInstanceNotFound();

    void showEmptyState();

    void showInstanceBlocked();

    void hideProgress();

    void showInfo();

    void showMethodTemporarilyBlocked(long delay);

    void showMobileAppMethodBlocked();

    void showUnsupportedAppVersion();
}
