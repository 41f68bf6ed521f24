/*
 * Answers each Config query by reading a fixed preferences key through the reader BaseConfig
 * holds; headers are never read and always come back empty.
 */
package app.security;

import storage.PrefsReader;

import java.util.Collections;
import java.util.Map;

/**
 * Configuration read from preferences.
 */
@Deprecated
public class LegacyConfig extends BaseConfig implements Config {

	public LegacyConfig(String name, PrefsReader settings) {
		super(name, settings);
	}

	@Override
	public Map<String, String> getConstantHeaders() {
		return Collections.emptyMap();
	}

	@Override
	public boolean isMockServer() {
		return getSettings().getBoolean("CMSDK.Config.Network.ServerIsMock");
	}

	@Override
	public boolean isFingerprintForShortFlags() {
		return getSettings().getBoolean("CMSDK.Config.Crypto.Flags.UseFingerprintForShortFlags");
	}

	@Override
	public int getResponseTimeout() {
		// Passes 0 as the default, the same value MapConfig falls back to.
		return getSettings().getInt("CMSDK.Config.Network.Timeout.Response", 0);
	}

	@Override
	public int getRequestTimeout() {
		// The request default of 10 also matches MapConfig.
		return getSettings().getInt("CMSDK.Config.Network.Timeout.Request", 10);
	}
}
