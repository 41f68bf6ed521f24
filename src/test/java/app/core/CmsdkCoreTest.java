/*
 * Runs CmsdkCore.init once on a fresh Robolectric application after HostSetup.start. It checks
 * that init returns 0, reports itself initialised, and exposes a secure store and device info.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.log.Logger;
import host.HostSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CmsdkCoreTest {

    /**
     * Logger whose methods all discard their input, so init can be given a logger without
     * producing output.
     */
    private static final Logger QUIET = new Logger() {
        public void error(String tag, Exception ex) { }
        public void debug(String tag, String content) { }
        public void warning(String tag, String content) { }
        public void info(String tag, String content) { }
        public void trace(String tag, String content) { }
        public void verbose(String tag, String content) { }
    };

    @Test
    public void initSucceedsOnAFreshInstall() throws Exception {
        HostSetup.start();
        Context context = RuntimeEnvironment.getApplication();

        // Passes null as the second argument and an empty map as the last one.
        assertEquals(0, CmsdkCore.init(context, null, QUIET, Collections.emptyMap()));
        assertTrue(CmsdkCore.isInitialized());
        assertNotNull(CmsdkCore.getSecureStore());
        assertNotNull(CmsdkCore.getDeviceInfo());
    }
}
