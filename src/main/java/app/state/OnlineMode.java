package app.state;

/**
 * Enum representing app mode and available tasks.
 *
 */
public enum OnlineMode {
    /**
     * Application is in online mode and network operation are enabled
     */
    ONLINE,

    /**
     * Application is in offline mode and network operation are disabled
     */
    OFFLINE,

    /**
     * Application tries to be in online but network is not available
     */
    ONLINE_OFFLINE
}
