package app.state;

/**
 * Reachability of services.
 *
 */
public enum ServiceAvailability {

    /**
     * Backend and Application server are not reachable
     */
    UNAVAILABLE_INTERNET,

    /**
     * Backend not is reachable but Application server is available
     */
    UNAVAILABLE_BE,

    /**
     * Everything is ok and available
     */
    ONLINE
}
