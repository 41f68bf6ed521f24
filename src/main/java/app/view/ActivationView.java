package app.view;

import app.view2.BaseView;

/**
 * The base is app.view2.BaseView. The views below extend app.view2.ActivationView, not this one.
 */
public interface ActivationView extends BaseView {
    void showPhoneNumber(String phoneNumber);

    void showActivationStep();

    void showActivationError(String errorId, String errorMessage);

    void showActivationCode(String activationCode);

    void showActivationDone();

    void resetActivation();

    void showEmail(String email);

    void showNameFields(String firstName, String lastName);

    /** Activation goes on for this username once the device check has been passed. */
    default void continueActivation(String username) {
        showPhoneNumber(username);
    }
}
