/*
 * Opens the push permission screen and checks that the stored push permission status starts at 0.
 * It clicks Continue and checks that POST_NOTIFICATIONS was requested. It then replies with a
 * denial and checks that the status becomes 2 and the screen is finishing. Status values are
 * compared as raw ints.
 */
package com.zallador.idport.main.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zallador.idport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.auth.AppPreferences;
import host.HostSetup;

@RunWith(RobolectricTestRunner.class)
public class PushPermissionActivityTest {

    /** Job: Continue asks for the notification permission; the answer (even a refusal) marks the question done and closes. */
    @Test
    public void continueAsksPermissionAndAnswerClosesScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PushPermissionActivity screen = HostSetup.open(PushPermissionActivity.class, PushPermissionActivity.createIntent(app));
        // This test reads the status before any click, so the 0 is the value of fresh preferences.
        assertEquals(0, AppPreferences.getInstance(app).getPushPermissionStatus());

        screen.findViewById(R.id.btnContinue).performClick();
        // Robolectric records the permission request but never answers it, so the test takes the
        // recorded request to build its reply.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);

        // The reply reuses the recorded request code and permission array, so the screen matches
        // it to its own request.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Runs anything the callback posted to the main looper before the status and the finishing
        // state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, AppPreferences.getInstance(app).getPushPermissionStatus());
        assertTrue(screen.isFinishing());
    }
}
