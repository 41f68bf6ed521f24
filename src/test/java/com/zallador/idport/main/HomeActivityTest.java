/*
 * Opens HomeActivity twice. The first time the core cache is cleared, and the screen finishes
 * without starting anything. The second time follows CmsdkCore.init with default options and an
 * empty map, plus a cleared ManagerCache, and the screen must hand over to WelcomeActivity with
 * FLAG_ACTIVITY_CLEAR_TASK and finish. The order matters: the first open depends on the cleared
 * core, and the second on the init that comes after it.
 */
package com.zallador.idport.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import app.auth.ManagerCache;
import app.auth.SpocUtils;
import app.cmsdk.CmSdkCallbacks;
import app.core.CmsdkCore;

import com.zallador.idport.activation.WelcomeActivity;

import host.AppHost;
import host.HostSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;


@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** Job: without the SDK the screen just closes; with it (as the launcher starts it) and no account, onboarding. */
    @Test
    public void withNoAccountHomeClosesOrSendsToWelcome() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HostSetup.start();
        // The first open depends on this clear to find no started SDK.
        CmsdkCore.clearCache();
        HomeActivity home = HostSetup.open(HomeActivity.class, HomeActivity.getStartIntent(app));
        assertTrue(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());

        // The launcher's SDK start (initCmSdk): default options, its log sink, no trust lists yet.
        assertEquals(0, CmsdkCore.init(app, SpocUtils.createDefaultOptions(), new CmSdkCallbacks(), Collections.emptyMap()));
        // Cleared after init so that the second open finds no cached account.
        ManagerCache.clearCache();
        home = HostSetup.open(HomeActivity.class, HomeActivity.getStartIntent(app));
        Intent next = AppHost.settle(home);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // A mask test, so the check holds whatever other flags are set alongside CLEAR_TASK.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());
    }
}
