/*
 * Single-method callback that reports an outcome as an SdkException.
 */
package callback;

import app.security2.SdkException;

public interface SecureInputResult
{
    void onResult(SdkException error);
}
