/*
 * Creates one process-wide guard on first use. It lets each non-null key through only the first
 * time it is registered and lets acquireOnce succeed only once; no shown method resets either
 * state.
 */
package app.auth;

import java.util.HashMap;
import java.util.Map;

public class ActionGuard {
  private static ActionGuard instance;
  /**
   * Keys that have already been registered.
   */
  private Map<String, Integer> seenKeys = new HashMap<>();
  /**
   * Set once acquireOnce() has succeeded.
   */
  private boolean acquired = false;

  private ActionGuard() {
  }

  public static ActionGuard getInstance() {
    if (instance == null) {
      instance = new ActionGuard();
    }
    return instance;
  }

  /**
   * Returns true for a null key or a key not seen before, then records the key; a repeated key
   * returns false. Example: "a" gives true, "a" again gives false, null always gives true.
   */
  public boolean registerKey(String key) {
    if (key == null) {
      // null keys always pass
      return true;
    } else {
      Integer value = seenKeys.get(key);
      if (value == null) {
        seenKeys.put(key, 1);
        return true;
      }
      return false;
    }
  }

  public boolean acquireOnce() {
    if (acquired) {
      return false;
    }
    acquired = true;
    return true;
  }
}
