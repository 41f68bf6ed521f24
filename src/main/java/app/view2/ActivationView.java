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

    /** The screen was started without the values it shows: it closes (as showDialog). */
    default void onMissingArguments() {
        showDialog();
    }

    /** The domain is unknown to the server (code 44): as clearForm. */
    default void resetActivation() {
        clearForm();
    }
}
