/*
 * Declares how colors and bitmaps are read by key, with an optional fallback color when a key is
 * absent.
 */
package app.spoc.settings

import android.graphics.Bitmap

public interface ConfigAssetReader {
    public fun getColor(key: String): Int
    public fun getColorOrDefault(key: String, defaultValue: Int): Int
    public fun getBitmap(key: String): Bitmap?
}
