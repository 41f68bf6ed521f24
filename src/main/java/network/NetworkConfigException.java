package network;

/**
 * A network configuration (account type definition) that is missing a required value or holds an
 * invalid one.
 */
public class NetworkConfigException extends IllegalArgumentException {

    public NetworkConfigException(String message) {
        super(message);
    }

    public NetworkConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
