/*
 * Callback for a step reported as an SdkException, and for completion.
 */
package callback;

import app.security2.SdkException;

public interface SecureInputStep
{
    void onStep(SdkException error);
    void onComplete();
}
