package app.strings

/**
 * The receiver decoded through [StringDecoder].
 */
fun String.decode(): String = StringDecoder.decode(this)
