package com.zallador.idport;

import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.input2.InputDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IDportApplicationTest {

    @Test
    public void theProcessStartsAndJoinsTheInputChecks() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof IDportApplication);
        // Coming to the foreground runs onStart: the threat listener and InputDispatcher.init.
        ((androidx.lifecycle.LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle())
                .handleLifecycleEvent(Lifecycle.Event.ON_START);
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0);
        // consumeEvent throws when init has not run; a plain touch passes.
        assertTrue(!InputDispatcher.consumeEvent(touch));
    }
}
