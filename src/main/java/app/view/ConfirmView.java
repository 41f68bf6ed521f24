/*
 * View for a confirmation step; showMaskedPin forwards the masked code to showMessages.
 */
package app.view;

import app.view2.ActivationView;

public interface ConfirmView extends ActivationView {
    void showConfirmation(String text);

    default void showMaskedPin(String maskedCode) {
        showMessages(maskedCode);
    }
}
