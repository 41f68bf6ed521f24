/*
 * Callback contract for a config fetch: a start notice, errors as ConfigException, and completion.
 */
package app.spoc.settings

public interface ConfigListener {
    public fun onStart()
    public fun onError(error: ConfigException)
    public fun onComplete()
}
