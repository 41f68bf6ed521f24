package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The rules the Account tab's jobs rest on: the PIN rules of a PIN change and the local wipe of a deactivation. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsRulesTest {

    @Test
    public void pinThatBreaksTheRulesIsRefused() {
        // idp.example's pinLength is 5.
        assertTrue(SpocUtils.isValidPin("24681", 5));
        assertTrue(SpocUtils.isValidPin("11112", 5));
        assertTrue(SpocUtils.isValidPin("12346", 5));
        assertFalse(SpocUtils.isValidPin("2468", 5));      // too short
        assertFalse(SpocUtils.isValidPin("246813", 5));    // too long
        assertFalse(SpocUtils.isValidPin("24a81", 5));     // not only digits
        assertFalse(SpocUtils.isValidPin(null, 5));
        assertFalse(SpocUtils.isValidPin("77777", 5));     // one digit repeated
        assertFalse(SpocUtils.isValidPin("34567", 5));     // ascending run
        assertFalse(SpocUtils.isValidPin("98765", 5));     // descending run
    }

    @Test
    public void deactivationWipesTheDeviceSettings() {
        Context app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        AppPreferences prefs = AppPreferences.getInstance(app);
        prefs.setTmpDomain("idp.example");
        prefs.setPushRegistered(true);
        prefs.setAllowFingerprint(true);
        prefs.setAllowNfcAuth(true);
        prefs.setNfcChipId("04A12BF0");
        prefs.setDeviceName("Office phone");
        prefs.setNickName("maria");
        prefs.incrementPinReminderCounter();

        SpocUtils.unregisterDevice(prefs, app);

        assertFalse(prefs.isPushRegistered());
        assertFalse(prefs.isAllowFingerprint());
        assertFalse(prefs.isAllowNfcAuth());
        assertEquals("", prefs.getNfcChipId());
        assertEquals("", prefs.getDeviceName());
        assertEquals("", prefs.getNickName());
        assertEquals(0, prefs.getPinReminderCounter());
        // The domain whose config the app shows is kept.
        assertEquals("idp.example", prefs.getTmpDomain());
    }
}
