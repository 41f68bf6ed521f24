package listeners;

/**
 * Told when the keyboard's delete key is pressed.
 */
public interface DeleteButtonPressedListener {
    void onPressed();
}
