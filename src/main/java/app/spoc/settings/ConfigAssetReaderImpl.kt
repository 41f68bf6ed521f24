/*
 * Reads string values from a snapshot and turns them into colors or images. Each lookup goes
 * through getOptString, so a missing key yields the default color or a null bitmap, while
 * getBitmap first Base64-decodes the text to bytes and then hands them to BitmapFactory.
 */
package app.spoc.settings

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Base64

internal class ConfigAssetReaderImpl(
    private val configSource: ConfigSnapshot
) : ConfigAssetReader {

    /**
     * An absent key gives 0, which as an ARGB int is fully transparent black.
     */
    override fun getColor(key: String) = getColorOrDefault(key, 0)

    override fun getColorOrDefault(key: String, defaultValue: Int): Int =
        configSource.getOptString(key)?.let {
            // Color.parseColor throws IllegalArgumentException for text it cannot parse, such as
            // "#12"; only a missing key falls back to defaultValue.
            Color.parseColor(it)
        } ?: defaultValue

    override fun getBitmap(key: String): Bitmap? = getBytes(key)?.let {
        // BitmapFactory returns null when the bytes are not a decodable image, so null here can
        // mean either a missing key or undecodable data.
        BitmapFactory.decodeByteArray(it, 0, it.size)
    }

    internal fun getBytes(key: String): ByteArray? {
        return configSource.getOptString(key)?.let {
            // Base64.decode throws IllegalArgumentException on malformed input rather than
            // returning null.
            Base64.decode(it, Base64.NO_WRAP)
        }
    }
}
