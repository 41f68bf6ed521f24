/*
 * Robolectric tests of the launcher screen's three start paths. An exit intent finishes it at
 * once; a start after only HostSetup.start ends in the launcher's own init-failure handling, with
 * a toast and no next screen; a start after HostSetup.start, HostSetup.continueStart and a UI
 * config marked loaded applies that config's colours. Each test builds the activity itself, so the
 * HostSetup calls and preference changes must come before buildActivity.
 */
package com.zallador.idport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import app.auth.AppPreferences;

import host.AppHost;
import host.HostSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    /**
     * Builds the exit intent and resolves the expected toast text from the app's own string
     * resource.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void exitAppFinishesAtOnce() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, LauncherActivity.Companion.createExitIntent(app)).setup().get();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void startStopsInItsOwnErrorHandlingAtTheHiddenTrustListValue() throws Exception {
        // Only start runs here; the theming test adds continueStart before the launcher is built.
        HostSetup.start();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The trust-list SSL context needs a value StringDecoder hides: init-failure toast, finish, no next screen.
        assertNull(AppHost.settle(launcher));
        assertTrue(launcher.isFinishing());
        assertEquals(app.getString(R.string.init_crypto_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStoredUiConfigThemesTheLauncher() throws Exception {
        HostSetup.start();
        HostSetup.continueStart();
        // Set before setup() runs the launcher's creation, so the launcher finds the flag when it
        // starts.
        AppPreferences.getInstance(app).markUiConfigLoaded();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Colours from stubs/server/idp.example.json: welcome.bg and welcome.button.primary.bg.
        assertEquals(Color.parseColor("#FFFFFF"), ((ColorDrawable) launcher.findViewById(R.id.container).getBackground()).getColor());
        assertEquals(Color.parseColor("#1565C0"), ((TextView) launcher.findViewById(R.id.btn_start_loading)).getCurrentTextColor());
    }
}
