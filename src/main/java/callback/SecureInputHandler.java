/*
 * Handler for a start signal, an SdkException value, a code with a message, or a code and message
 * with a SecureString.
 */
package callback;

import app.security2.SdkException;

import com.zallador.sensitiveuserinputview.SecureString;

public interface SecureInputHandler
{
    void onStart();

    void onValue(SdkException value);

    void onCode(int code, String message);

    void onSecureCode(int code, String message, SecureString value);
}
