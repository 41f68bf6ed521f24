/*
 * Callback for submit, reset and dismiss events; only submit carries an SdkException.
 */
package callback;

import app.security2.SdkException;

public interface SecureInputCallback
{
    void onSubmit(SdkException error);

    void onReset();

    void onDismiss();
}
