/*
 * Sends each SDK log call to Timber with the SDK's tag set for that one call; error passes the
 * exception itself, so Timber logs its stack trace.
 */
package app.cmsdk;

import app.log.Logger;

import timber.log.Timber;

/**
 * The SDK's log sink handed to CmsdkCore.init: every entry goes to Timber under its tag.
 */
public class CmSdkCallbacks implements Logger {
    @Override
    public void error(String tag, Exception ex) {
        Timber.tag(tag).e(ex);
    }

    @Override
    public void debug(String tag, String content) {
        Timber.tag(tag).d(content);
    }

    @Override
    public void warning(String tag, String content) {
        Timber.tag(tag).w(content);
    }

    @Override
    public void info(String tag, String content) {
        Timber.tag(tag).i(content);
    }

    @Override
    public void trace(String tag, String content) {
        // Timber has no trace level, so trace shares verbose with the method below.
        Timber.tag(tag).v(content);
    }

    @Override
    public void verbose(String tag, String content) {
        Timber.tag(tag).v(content);
    }
}
