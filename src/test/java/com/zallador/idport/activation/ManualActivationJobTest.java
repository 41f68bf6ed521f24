package com.zallador.idport.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import app.auth.AppPreferences;

import com.zallador.idport.R;

import host.AppHost;
import host.HostSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 2: manual activation from the welcome screen, as far as it runs here. */
@RunWith(RobolectricTestRunner.class)
public class ManualActivationJobTest {

    @Test
    public void aTypedAccountGoesOnToTheActivationCodeAndStopsWithoutTheDomainsTrustList() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        WelcomeActivity welcome = ActivationHost.open(WelcomeActivity.class, WelcomeActivity.getStartIntent(ctx));

        // Root check passed (clean device) and idp.example's config is stored: on to username entry.
        ActivationHost.pause();
        welcome.findViewById(R.id.btn_activate_manually).performClick();
        Intent next = AppHost.settle(welcome);
        assertEquals(EnterUsernameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("act_flow", 0));

        EnterUsernameActivity username = Robolectric.buildActivity(EnterUsernameActivity.class, next).setup().get();
        // An empty field can't be sent.
        assertFalse(username.fabContinue.isEnabled());
        username.editUsername.setText("user@idp.example");
        assertTrue(username.fabContinue.isEnabled());
        username.editUsername.setText("");
        assertFalse(username.fabContinue.isEnabled());
        username.editUsername.setText("user@idp.example");
        ActivationHost.pause();
        username.fabContinue.performClick();
        next = AppHost.settle(username);
        assertEquals(EnterActivationCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("user@idp.example", next.getStringExtra("username"));

        // The activation code, typed on the app's keyboard, goes to the identity server through
        // AuthFlow; the SDK holds no trust list for idp.example (building one needs the hidden
        // value, see README), so the request fails in the code's own handling.
        EnterActivationCodeActivity code = Robolectric.buildActivity(EnterActivationCodeActivity.class, next).setup().get();
        for (int key : new int[]{R.id.btnKey1, R.id.btnKey2, R.id.btnKey3, R.id.btnKey4, R.id.btnKey5, R.id.btnKey6, R.id.btnKey7, R.id.btnKey8}) {
            code.findViewById(key).performClick();
        }
        ActivationHost.pause();
        code.fabContinue.performClick();
        next = AppHost.settle(code);
        assertNotNull(next);
        assertEquals(ActivationFailedActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutTheDomainsConfigTheFailureScreenOpensOnce() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The launcher's steps, but the stored domain is one whose config was never downloaded.
        HostSetup.start();
        HostSetup.continueStart();
        AppPreferences.getInstance(ctx).setTmpDomain("unknown.example");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, WelcomeActivity.getStartIntent(ctx)).setup().get();
        Intent next = AppHost.settle(welcome);
        assertNotNull(next);
        assertEquals(ActivationFailedActivity.class.getName(), next.getComponent().getClassName());
        assertNull(AppHost.settle(welcome));
    }
}
