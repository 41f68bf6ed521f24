/*
 * Hands out the config asset reader implementation bound to one given snapshot.
 */
package app.spoc.settings

public object ConfigAssetReaderFactory {
    public fun createReader(config: ConfigSnapshot): ConfigAssetReader =
        ConfigAssetReaderImpl(config)
}
