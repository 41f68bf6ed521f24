package com.zallador.idport.base;

import static app.input2.InputDispatcherTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zallador.idport.IDportApplication;
import com.zallador.idport.R;
import com.zallador.idport.main.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import host.HostSetup;

/**
 * Runtime protection of every screen (ViewModelCoreActivity), on the About screen: no screenshots,
 * the screen logged under its code, a touch through an overlay warned about and swallowed, and the
 * app's visible state following the screen's pause and resume.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewModelCoreActivityTest {

    @Test
    public void secureWindowObscuredTouchWarningAndVisibility() throws Exception {
        HostSetup.start();
        AboutActivity about = HostSetup.open(AboutActivity.class, AboutActivity.createIntent(RuntimeEnvironment.getApplication()));

        int flags = about.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(about).getLoggedEvents();
        Pair<String, Bundle> last = events.get(events.size() - 1);
        assertEquals("B1", last.first);
        assertEquals("B1", last.second.getString("screen_name"));

        // A plain touch goes on to the screen; one through an overlay is swallowed with a warning.
        assertNull(ShadowDialog.getLatestDialog());
        about.dispatchTouchEvent(touch(0));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(about.dispatchTouchEvent(touch(MotionEvent.FLAG_WINDOW_IS_OBSCURED)));
        Dialog warning = ShadowDialog.getLatestDialog();
        assertNotNull(warning);
        assertTrue(warning.isShowing());
        assertEquals(about.getString(R.string.warning_security_title),
                ((MaterialDialog) warning).getTitleView().getText().toString());
        assertEquals(about.getString(R.string.warning_security_msg), ((MaterialDialog) warning).getContentView().getText().toString());

        // While a screen is resumed the app counts as visible (isPaused); leaving it clears that.
        assertTrue(IDportApplication.Companion.isPaused());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(about);
        assertFalse(IDportApplication.Companion.isPaused());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(about);
        assertTrue(IDportApplication.Companion.isPaused());
    }
}
