/*
 * Keeps a preferences reader and a name for subclasses, which reach the reader through
 * getSettings.
 */
package app.security;

import storage.PrefsReader;

public abstract class BaseConfig {
	private final PrefsReader settings;
	private final String name;

	protected BaseConfig(String name, PrefsReader settings) {
		this.settings = settings;
		this.name = name;
	}

	protected PrefsReader getSettings() {
		return settings;
	}
}
