/*
 * Checks that InputDispatcher.consumeEvent returns true for a touch whose window is flagged as
 * obscured and false for one with no flags, after init with the application.
 */
package app.input2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputDispatcherTest {

    @Test
    public void aTouchOnAnObscuredWindowIsFlagged() {
        InputDispatcher.init(RuntimeEnvironment.getApplication());

        MotionEvent plain = touch(0);
        MotionEvent obscured = touch(MotionEvent.FLAG_WINDOW_IS_OBSCURED);

        assertFalse(InputDispatcher.consumeEvent(plain));
        assertTrue(InputDispatcher.consumeEvent(obscured));
    }

    public static MotionEvent touch(int flags) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = 0;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = 10f;
        coords.y = 10f;
        // A single-pointer ACTION_DOWN at (10, 10) with zero times, meta state, device and source;
        // only the last argument, the event flags, differs between the two events.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1,
                new MotionEvent.PointerProperties[]{properties}, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1f, 1f, 0, 0, 0, flags);
    }
}
