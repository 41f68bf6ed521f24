package app.auth;

/**
 * Three transaction modes; ordinals follow declaration order.
 */
public enum TransactionMode {
  NONE, X_TRX, X_TIME
}
