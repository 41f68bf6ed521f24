/*
 * Callback run for its side effect; it may fail with StorageException.
 */
package app.secure;

import app.security.StorageException;

public interface Action {
    void execute() throws StorageException;
}
