/*
 * Reads and writes config snapshots keyed by domain; null means none stored.
 */
package app.config2

import app.spoc.settings.ConfigSnapshot

interface ConfigCache {
    fun getConfig(domain: String): ConfigSnapshot?
    fun putConfig(domain: String, config: ConfigSnapshot)
}
