package com.zallador.idport.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zallador.idport.R;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 3: choosing the PIN (idp.example's PINs have 5 digits), then finishing the activation. */
@RunWith(RobolectricTestRunner.class)
public class ChoosePinJobTest {

    private static void type(ChoosePinActivity screen, String pin) {
        Context ctx = screen.getApplicationContext();
        for (char c : pin.toCharArray()) {
            screen.findViewById(ctx.getResources().getIdentifier("btnKey" + c, "id", ctx.getPackageName())).performClick();
        }
        ActivationHost.finishAnimations(screen.pinInput);
    }

    private static String title(ChoosePinActivity screen) {
        return ((TextView) screen.switcherTitle.getCurrentView()).getText().toString();
    }

    @Test
    public void weakAndDifferingPinsAreRefusedAndAMatchingPairFinishes() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ChoosePinActivity screen = ActivationHost.open(ChoosePinActivity.class, ChoosePinActivity.createIntent(ctx, false));
        assertEquals(ctx.getString(R.string.choose_pin_title), title(screen));

        type(screen, "11111");
        assertEquals(ctx.getString(R.string.choose_pin_weak_title), title(screen));
        // A good PIN, then another one to confirm it: they differ, so both are dropped.
        type(screen, "13579");
        type(screen, "24680");
        assertEquals(ctx.getString(R.string.choose_pin_mismatch_title), title(screen));
        assertNull(AppHost.settle(screen));

        // A PIN and the same again: the activation is finished through AuthFlow.finishTransaction.
        // This process never ran the activation's earlier steps (they stop at the hidden value), so
        // ActivationFlowControl refuses to finish ("confirm() must be called before finish()") and
        // the code's own error handling opens the activation-failed screen.
        type(screen, "13579");
        type(screen, "13579");
        Intent next = AppHost.settle(screen);
        assertNotNull(next);
        assertEquals(ActivationFailedActivity.class.getName(), next.getComponent().getClassName());
    }
}
