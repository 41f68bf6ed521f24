/*
 * Listener that receives secure input with an AccountApi, a SecureString value, a clear, a result
 * as SdkException, or a cancel.
 */
package callback;

import app.account.AccountApi;
import app.security2.SdkException;

import com.zallador.sensitiveuserinputview.SecureString;

public interface SecureInputListener
{
    void onSecureInput(AccountApi handler, SecureString input);

    void onSecureValue(SecureString value);

    void onClear();

    void onResult(SdkException error);

    void onCancel();
}
