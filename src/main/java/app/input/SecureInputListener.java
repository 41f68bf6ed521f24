/*
 * Callback that receives the user's input as a SecureString.
 */
package app.input;

import com.zallador.sensitiveuserinputview.SecureString;

public interface SecureInputListener {
    void submitSecureInput(SecureString input);
}
