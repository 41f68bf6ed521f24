/*
 * Implements app.logging.Logger, not this package's Logger, and forwards to the core logger: debug
 * goes out as warning, info as verbose and warning as info.
 */
package app.log;

import app.core.CmsdkCore;
import app.logging.Logger;

public final class LoggerAdapter implements Logger {

    @Override
    public void debug(String tag, String content) {
        CmsdkCore.getLogger().warning(tag, content);
    }

    @Override
    public void info(String tag, String content) {
        CmsdkCore.getLogger().verbose(tag, content);
    }

    @Override
    public void warning(String tag, String content) {
        CmsdkCore.getLogger().info(tag, content);
    }
}
