package app.auth;

/**
 * Checked exception raised when no stored account exists; its constructor is package-private.
 */
public class MissingAccountException extends Exception {

  MissingAccountException() {
    super("Missing activated account");
  }
}
