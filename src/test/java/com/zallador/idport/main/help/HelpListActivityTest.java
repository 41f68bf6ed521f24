/*
 * Opens the help list and checks that its adapter holds one row per item from loadHelpItems. It
 * then lays the RecyclerView out at a fixed 1080x1920 so that rows exist, and taps the row at
 * position 1 with a synthetic down/up pair. The resulting intent is followed into
 * HelpDetailActivity, whose title and content must match entry 1 of the help_items resource.
 */
package com.zallador.idport.main.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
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

import java.util.List;

import host.AppHost;
import host.HostSetup;

/** Help job: the Account tab's help list, a tap on an item, and the detail screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class HelpListActivityTest {

    @Test
    public void tapOnHelpItemOpensItsDetail() throws Exception {
        HostSetup.start();
        HelpListActivity list = HostSetup.open(HelpListActivity.class, HelpListActivity.createIntent(RuntimeEnvironment.getApplication()));
        RecyclerView recycler = list.findViewById(R.id.recyclerViewHelpItems);
        // Entry 1 of help_items is read as a text array: element 0 is compared with the row title
        // and the detail title, and element 1 with the detail content.
        CharSequence[] first = list.getResources().obtainTypedArray(R.array.help_items).getTextArray(1);
        List<Help> helps = HelpListActivity.loadHelpItems(list);
        // At least two items are needed because the tapped row sits at position 1.
        assertTrue(helps.size() > 1);
        assertEquals(helps.size(), recycler.getAdapter().getItemCount());

        // A RecyclerView creates no child views until it is measured and laid out, so without
        // these two calls getChildAt below would have nothing to return.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        View row = recycler.getChildAt(1);
        assertEquals(first[0].toString(), ((TextView) row.findViewById(R.id.title)).getText().toString());
        // Aims at the centre of the row in the list's coordinates; for example, a row with top 200
        // and height 100 gives y = 250.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap rather than a drag or a long
        // press.
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));

        Intent next = AppHost.settle(list);
        assertNotNull("a tap on a help item opens its detail", next);
        assertEquals(HelpDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail is built from the captured intent, so its texts come only from what the list
        // put into that intent.
        HelpDetailActivity detail = Robolectric.buildActivity(HelpDetailActivity.class, next).setup().get();
        assertEquals(first[0].toString(), ((TextView) detail.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(first[1].toString(), ((TextView) detail.findViewById(R.id.txtContent)).getText().toString());
        System.out.println(AppHost.describe(detail));
    }
}
