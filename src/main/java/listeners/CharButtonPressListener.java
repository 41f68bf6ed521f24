package listeners;

/**
 * Told the character of each digit key pressed on the CustomKeyboard.
 */
public interface CharButtonPressListener {
    void onCharPressed(char c);
}
