/*
 * Tagged logging at three levels, used by HttpCommunicator through HttpConfig.
 */
package logging

interface Logger {
    fun warn(tag: String, message: String)
    fun debug(tag: String, message: String)
    fun info(tag: String, message: String)
}
