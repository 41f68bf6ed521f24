package com.zallador.idport.talsec;

import static app.input2.InputDispatcherTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallador.idport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.monitor.AppMonitor;
import app.resource.ViewIds;
import app.security.threat.ThreatEventHandler;
import app.security.threat.ThreatItem;
import host.AppHost;
import host.HostSetup;

/**
 * Check device job: the screen lists every threat group after the app's own checks ran over the
 * native stand-in (a clean device), and its menu opens the explanation screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckDeviceActivityTest {

    @Test
    public void cleanDeviceListsEveryGroupAsSecureAndMenuOpensAbout() throws Exception {
        HostSetup.start();
        CheckDeviceActivity check = HostSetup.open(CheckDeviceActivity.class, CheckDeviceActivity.IntentFactory.createIntent(RuntimeEnvironment.getApplication()));
        // Settling first lets pending work reach the list before its rows are counted.
        AppHost.settle(check);
        // The app's checks started when it came to the foreground (IDportApplication.onStart).
        assertNotNull(AppMonitor.instance);

        RecyclerView recycler = check.findViewById(ViewIds.recyclerCheckDevice);
        // The height is 4000 rather than a phone's 1920 so that all 11 rows are laid out at once;
        // getChildCount counts only laid-out rows, so a shorter list would fail the count check.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        List<ThreatItem> groups = ThreatEventHandler.INSTANCE.getThreatGroups();
        // The count is fixed, so adding or removing a threat group means changing this number.
        assertEquals(11, groups.size());
        assertEquals(groups.size(), recycler.getChildCount());
        for (int i = 0; i < groups.size(); i++) {
            View row = recycler.getChildAt(i);
            assertEquals(check.getString(groups.get(i).getGroup().getTitleResourceId()),
                    ((TextView) row.findViewById(R.id.txtCheckStateGroupTitle)).getText().toString());
            // The group's class name is the failure message, which shows which group was reported
            // insecure.
            assertTrue(groups.get(i).getClass().getSimpleName(), groups.get(i).isSecure());
        }
        System.out.println(AppHost.describe(check));

        // A touch through an overlay marks the obfuscation row insecure; the next plain one clears it.
        check.dispatchTouchEvent(touch(MotionEvent.FLAG_WINDOW_IS_OBSCURED));
        assertFalse(ThreatItem.Obfuscation.INSTANCE.isSecure());
        check.dispatchTouchEvent(touch(0));
        assertTrue(ThreatItem.Obfuscation.INSTANCE.isSecure());

        shadowOf(check).clickMenuItem(R.id.actionAbout);
        Intent next = AppHost.settle(check);
        assertNotNull(next);
        assertEquals(TalsecAboutActivity.class.getName(), next.getComponent().getClassName());
        TalsecAboutActivity about = Robolectric.buildActivity(TalsecAboutActivity.class, next).setup().get();
        String shown = AppHost.describe(about);
        System.out.println(shown);
        // Every group listed on the check screen must also have its title somewhere in the about
        // screen's described text.
        for (ThreatItem item : groups) {
            assertTrue(shown.contains(about.getString(item.getGroup().getTitleResourceId())));
        }
    }
}
