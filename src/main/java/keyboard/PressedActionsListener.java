package keyboard;

import android.view.View;

import listeners.CustomKeyboardPressedActions;

/**
 * CustomKeyboard presses under the names the screens use: a digit, delete, the own key.
 */
public abstract class PressedActionsListener implements CustomKeyboardPressedActions {

    public abstract void onDigitPressed(char digit);

    public abstract void onDeletePressed();

    public abstract void onOwnKeyPressed(View view);

    @Override
    public final void onCharPressed(char c) {
        onDigitPressed(c);
    }

    @Override
    public final void onPressed() {
        onDeletePressed();
    }

    @Override
    public final void onKeyPressed(View v) {
        onOwnKeyPressed(v);
    }
}
