package app.auth;

/**
 * Four root-related states; ordinals follow declaration order.
 */
public enum RootStatus {
  ROOT_ENABLED,
  ROOT_WARNING,
  ROOT_DISABLED,
  NO_ROOT
}
