package pinview;

import app.view2.PinEntryView;

/**
 * The change-PIN screen as PinSetupViewModel drives it: three steps (current PIN, new PIN,
 * confirmation), each with its own illustration and title, and an error state per failure.
 * The screen implements the abstract methods; the defaults put the view model's step and error
 * calls onto them.
 */
public interface PinView extends PinEntryView {

    void showCurrentPinError();

    void applyDefaultTheme();

    void clearPinDots();

    void deleteDigit();

    void showNewPinError();

    void showWeakPinError();

    void showChangeFailed();

    void showMismatchError();

    /** Illustration of the current-PIN step. */
    void showIllustrationA();

    /** Illustration of the new-PIN and confirmation steps. */
    void showIllustrationB();

    /** Title of the current-PIN step. */
    void showPinTitleDefault();

    /** Title of the new-PIN step. */
    void showPinTitleAlt();

    /** Title of the confirmation step. */
    void showPinTitle();

    void hideSubtitle();

    /** A digit was deleted. */
    @Override
    default void onBack() {
        deleteDigit();
    }

    /** The first key press after an error leaves the error state. */
    default void hideError() {
        applyDefaultTheme();
        hideSubtitle();
    }

    /** Server code 101 while the current PIN is checked. */
    default void showError101() {
        showCurrentPinError();
    }

    /** Server code 102. */
    default void showError102() {
        showNewPinError();
    }

    default void showGeneralError() {
        showChangeFailed();
    }

    default void showCurrentPinLayout() {
        showIllustrationA();
    }

    default void showCurrentPinPrompt() {
        showPinTitleDefault();
    }

    default void showNewPinLayout() {
        showIllustrationB();
    }

    default void showNewPinPrompt() {
        showPinTitleAlt();
    }

    default void showConfirmPinPrompt() {
        showPinTitle();
    }

    /** A step was entered: its prompt stands alone, without an error subtitle. */
    default void updatePinStage() {
        applyDefaultTheme();
        hideSubtitle();
    }

    default void clearPinInput() {
        clearPinDots();
    }

    default void showInvalidPinError() {
        showWeakPinError();
    }

    default void showPinMismatchError() {
        showMismatchError();
    }

    default void onPinChanged() {
        showSuccess();
    }
}
