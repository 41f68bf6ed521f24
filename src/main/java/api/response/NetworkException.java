package api.response;

import app.security.StorageException;

public class NetworkException extends StorageException {
    public NetworkException(String message, Throwable cause) {
        // Every network failure carries the same fixed code, -9001.
        super(-9001, message, cause);
    }
}
