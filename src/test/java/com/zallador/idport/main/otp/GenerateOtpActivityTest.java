package com.zallador.idport.main.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;


import com.zallador.idport.R;

import host.AppHost;
import host.HostSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class GenerateOtpActivityTest {

    /** Job: the PIN typed on the app's keyboard asks the account for an OTP; with none activated, the failure screen. */
    @Test
    public void aPinWithNoActivatedAccountEndsOnTheFailureScreen() throws Exception {
        HostSetup.start();
        GenerateOtpActivity activity = HostSetup.open(GenerateOtpActivity.class, GenerateOtpActivity.createIntent(RuntimeEnvironment.getApplication()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        for (int i = 0; i < 5; i++) {
            activity.findViewById(R.id.btnKey1).performClick();
        }
        // The PIN view reports completion when its last dot's fade-in ends; Robolectric runs no view
        // animation, so its listener (this screen) is told as the animation's end would.
        activity.onComplete();
        Intent next = AppHost.settle(activity);
        assertNotNull(next);
        assertEquals(OtpGeneratingFailedActivity.class.getName(), next.getComponent().getClassName());
        // The keyboard comes back on the way; no other screen (instance not found) is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
