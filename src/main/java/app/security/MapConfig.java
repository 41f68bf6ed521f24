/*
 * Answers Config queries from a key-to-value map filled by its Builder, returning the default
 * given in each getter when a key has no value.
 */
package app.security;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MapConfig implements Config {
	private Map<String, Object> values;

	private MapConfig(HashMap<String, Object> values) {
		this.values = values;
	}

	@SuppressWarnings("unchecked")
	private <T> T getOr(String key, T defaultValue) {
		Object value = values.get(key);
		if (value == null) {
			return defaultValue;
		} else {
			return (T) value;
		}
	}

	@Override
	public Map<String, String> getConstantHeaders() {
		return getOr("CMSDK.Config.Network.ConstantHeaders", Collections.<String, String>emptyMap());
	}

	@Override
	public boolean isMockServer() {
		return getOr("CMSDK.Config.Network.ServerIsMock", false);
	}

	@Override
	public boolean isFingerprintForShortFlags() {
		return getOr("CMSDK.Config.Crypto.Flags.UseFingerprintForShortFlags", false);
	}

	@Override
	public int getResponseTimeout() {
		return getOr("CMSDK.Config.Network.Timeout.Response", 0);
	}

	@Override
	public int getRequestTimeout() {
		return getOr("CMSDK.Config.Network.Timeout.Request", 10);
	}


	/**
	 * Builds a {@link MapConfig} from the values set on it.
	 */
	public static class Builder {
		private HashMap<String, Object> values = new HashMap<>();

		public MapConfig build() {
			// The builder's map is handed over uncopied, so later setter calls on this builder
			// also change the built config.
			return new MapConfig(values);
		}

		public Builder setMockServer(boolean enabled) {
			values.put("CMSDK.Config.Network.ServerIsMock", enabled);
			return this;
		}

		public Builder setFingerprintForShortFlags(boolean enabled) {
			values.put("CMSDK.Config.Crypto.Flags.UseFingerprintForShortFlags", enabled);
			return this;
		}
	}
}
