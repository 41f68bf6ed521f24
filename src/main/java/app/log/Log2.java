/*
 * Static logging facade: every method forwards its tag and message, or exception, to the logger
 * returned by CmsdkCore.getLogger() at that level. The short names (verbose, info, warning, trace,
 * debug, error) call the log-prefixed methods, which do the forwarding, so only those need
 * changing to reroute output.
 */
package app.log;

import app.core.CmsdkCore;

public class Log2 {
    public static void verbose(String tag, String content) {
        logVerbose(tag, content);
    }

    public static void info(String tag, String content) {
        logInfo(tag, content);
    }

    public static void warning(String tag, String content) {
        logWarning(tag, content);
    }

    /**
     * The logger is fetched on every call instead of being kept in a field.
     */
    public static void logVerbose(String tag, String content) {
        CmsdkCore.getLogger().verbose(tag, content);
    }

    public static void logInfo(String tag, String content) {
        CmsdkCore.getLogger().info(tag, content);
    }

    public static void logError(String tag, Exception ex) {
        CmsdkCore.getLogger().error(tag, ex);
    }

    public static void logWarning(String tag, String content) {
        CmsdkCore.getLogger().warning(tag, content);
    }

    public static void logTrace(String tag, String content) {
        CmsdkCore.getLogger().trace(tag, content);
    }

    public static void logDebug(String tag, String content) {
        CmsdkCore.getLogger().debug(tag, content);
    }

    public static void trace(String tag, String content) {
        logTrace(tag, content);
    }

    public static void debug(String tag, String content) {
        logDebug(tag, content);
    }

    public static void error(String tag, Exception ex) {
        logError(tag, ex);
    }
}
