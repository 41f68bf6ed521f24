/*
 * Opens the guide with a plain intent and moves its pager to the last page. It then clicks the
 * activate button and expects the welcome screen to be started and the guide to finish.
 */
package com.zallador.idport.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.zallador.idport.R;
import com.zallador.idport.activation.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import host.AppHost;
import host.HostSetup;

/**
 * Guide job. Nothing in the app starts GuideActivity and it has no intent factory, so it is
 * started with a plain intent: its pages, then the activate button to the welcome screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void pagesThenActivateOpensWelcome() throws Exception {
        HostSetup.start();
        GuideActivity guide = HostSetup.open(GuideActivity.class, new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class));
        ViewPager pager = guide.findViewById(R.id.view_pager);
        int pages = pager.getAdapter().getCount();
        assertTrue(pages > 1);
        // With smoothScroll set to false the pager jumps without animation, so a single idle is
        // enough for getCurrentItem to report the last page.
        pager.setCurrentItem(pages - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pages - 1, pager.getCurrentItem());
        // Prints a description of the guide to the test output; the assertions do not depend on
        // it.
        System.out.println(AppHost.describe(guide));

        // The main looper is advanced one second before the click, as the other screen tests do
        // before their taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        guide.findViewById(R.id.btn_activate).performClick();
        // The intent returned here is checked as the screen that the activate button opens.
        Intent next = AppHost.settle(guide);
        assertNotNull(next);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
