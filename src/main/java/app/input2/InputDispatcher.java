/*
 * Static entry points that route input events to the shared AppMonitor kept in InputBuffers. init
 * must run first, with a non-null context and before the configured expiry time. It stores the
 * instance that consumeEvent later forwards each event to.
 */
package app.input2;

import android.content.Context;
import android.view.InputEvent;

import app.defaults.DefaultValues;
import app.monitor.AppMonitor;
import app.textcodec.TextDecoder;

public final class InputDispatcher extends InputBuffers {
  /**
   * Returns whatever the monitor's dispatch reports. Throws on a null event, or when init has not
   * yet stored a monitor.
   */
  public static boolean consumeEvent(InputEvent event) {
    if (event == null) {
      throw new IllegalArgumentException(TextDecoder.decode(""));
    }
    AppMonitor handler = InputBuffers.handler;
    if (handler == null) {
      throw new IllegalStateException(TextDecoder.decode(""));
    }
    return handler.dispatchInputEvent(event);
  }

  public static void init(Context context) {
    if (context == null) throw new IllegalArgumentException(TextDecoder.decode(""));
    // initialization is refused once the configured expiry time has passed
    Long deadline = DefaultValues.expiryTime;
    // A null expiry means there is no limit. The check compares epoch milliseconds, so a deadline
    // of 1000 with a current time of 1001 is refused.
    if (deadline != null && System.currentTimeMillis() > deadline) {
      throw new IllegalArgumentException(TextDecoder.decode(""));
    }
    handler = AppMonitor.getInstance(context);
  }
}
