/*
 * Six-level logging contract; error takes an exception, and the other levels take a string
 * message.
 */
package app.log;

public interface Logger {
    void error(String tag, Exception ex);

    void debug(String tag, String content);

    void warning(String tag, String content);

    void info(String tag, String content);

    void trace(String tag, String content);

    void verbose(String tag, String content);
}
