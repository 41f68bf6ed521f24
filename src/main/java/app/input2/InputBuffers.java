/*
 * Holds the shared AppMonitor in a static field that subclasses set and read. getBuffer hands out
 * that monitor's storage buffer, or a new empty buffer when no monitor has been set yet.
 */
package app.input2;

import android.annotation.SuppressLint;

import java.nio.ByteBuffer;

import app.monitor.AppMonitor;

public abstract class InputBuffers {

  @SuppressLint("StaticFieldLeak")
  public static AppMonitor handler;

  public static ByteBuffer getBuffer() {
    // Reads the static field once into a local, so the null check and the later use see the same
    // reference.
    AppMonitor mgr = handler;
    if (mgr == null) {
      return ByteBuffer.wrap(new byte[0]);
    } else {
      return mgr.storage.getBuffer();
    }
  }

}
