/*
 * Holds one shared LogSink, which setSink replaces or clears with null.
 */
package logging2

class Log2 {

    companion object {
        private var sink: LogSink? = null
        fun setSink(logSink: LogSink?) {
            sink = logSink
        }
    }
}
