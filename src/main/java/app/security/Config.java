/*
 * Contract for reading network headers, mock and fingerprint flags, and timeouts.
 */
package app.security;

import java.util.Map;

public interface Config {

	Map<String, String> getConstantHeaders();

	boolean isMockServer();

	boolean isFingerprintForShortFlags();

	int getResponseTimeout();

	int getRequestTimeout();
}
