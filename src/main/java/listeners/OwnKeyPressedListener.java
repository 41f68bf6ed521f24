package listeners;

import android.view.View;

/**
 * Told when the keyboard's own (configurable) key is pressed.
 */
public interface OwnKeyPressedListener {
    void onKeyPressed(View v);
}
