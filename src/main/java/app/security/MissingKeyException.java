package app.security;

/**
 * This exception is thrown when {@link ClientKeysStorage} tries to read a nonexistent cryptographic key
 * from storage (ex., a client key pair)
 */
public class MissingKeyException extends StorageException {

	/**
	 * @param message Message describing the missing key
	 */
	public MissingKeyException(String message) {
		// Uses the same -7778 code as the missing-alias error in
		// ClientKeysStorage.getRequiredAlias.
		super(-7778, message);
	}
}
