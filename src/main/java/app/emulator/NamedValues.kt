/*
 * Holds a name and an optional string array, and overrides toString so the array's contents are
 * printed instead of its reference.
 */
package app.emulator

import app.textcodec.TextDecoder

data class NamedValues(
    val name: String,
    val value: Array<String>?
) {
    /**
     * A null value prints as the word null, because contentToString accepts a nullable array.
     */
    override fun toString(): String {
        return TextDecoder.decode("09E1AAF956B2D2AC5BE05800D1B1") + this.name + TextDecoder.xorDecode(
            TextDecoder.hexToBytes("75B3B3E85FB5C3E8")
        ) + value.contentToString() + ")"
    }
}
