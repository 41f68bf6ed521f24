/*
 * Single-method callback that hands a ServiceAvailability result to its implementer.
 */
package callback;

import app.state.ServiceAvailability;

public interface PinCallback
{
    void onPinResult(ServiceAvailability result);
}
