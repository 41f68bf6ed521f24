package app.view2;

/**
 * Screen contract for activation, adding dialog, form reset and message display.
 */
public interface ActivationView extends BaseView {
    void showDialog();

    void onSuccess();

    void clearForm();

    /**
     * Takes any number of messages as varargs, including none.
     */
    void showMessages(String ... messages);
}
