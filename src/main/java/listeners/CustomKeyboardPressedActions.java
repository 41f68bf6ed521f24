package listeners;

/**
 * Every press the CustomKeyboard reports: digits, delete and its own key.
 */
public interface CustomKeyboardPressedActions
        extends CharButtonPressListener, OwnKeyPressedListener, DeleteButtonPressedListener {
}
