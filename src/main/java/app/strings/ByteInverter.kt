package app.strings

import kotlin.experimental.inv

/**
 * Output has the same length; inverting twice restores the input.
 */
object ByteInverter {
    // Flips every bit of each byte.
    fun invert(bytes: ByteArray) = bytes.map(Byte::inv).toByteArray()
}
