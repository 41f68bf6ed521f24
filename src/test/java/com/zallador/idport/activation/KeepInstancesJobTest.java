package com.zallador.idport.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.zallador.idport.R;
import com.zallador.sensitiveuserinputview.SecureString;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4: keep the other activations, as the loading screens start this screen. */
@RunWith(RobolectricTestRunner.class)
public class KeepInstancesJobTest {

    @Test
    public void theChoiceIsSentWithTheInputOrHandedToThePinScreen() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // With the user's input: "Continue" sends {"keepInstances": true} through
        // AuthFlow.finishTransaction, which this process can't finish (the activation's earlier
        // steps stop at the hidden value): the code's error path opens the activation-failed screen.
        KeepInstancesActivity withInput = ActivationHost.open(KeepInstancesActivity.class,
                KeepInstancesActivity.IntentFactory.createIntentWithInput(ctx, new SecureString("ABCD1234".toCharArray())));
        ActivationHost.pause();
        withInput.findViewById(R.id.btn_bottom).performClick();
        Intent next = AppHost.settle(withInput);
        assertNotNull(next);
        assertEquals(ActivationFailedActivity.class.getName(), next.getComponent().getClassName());

        // Without input: "Cancel" hands keepInstances = false on to the PIN screen.
        KeepInstancesActivity plain = Robolectric.buildActivity(KeepInstancesActivity.class,
                KeepInstancesActivity.IntentFactory.createIntent(ctx)).setup().get();
        ActivationHost.pause();
        plain.findViewById(R.id.btn_top).performClick();
        next = AppHost.settle(plain);
        assertEquals(ChoosePinActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("keepInstances", true));
    }

    @Test
    public void aFailedSubmitIsNotSentAgainWithAnEmptyPin() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        KeepInstancesActivity screen = ActivationHost.open(KeepInstancesActivity.class,
                KeepInstancesActivity.IntentFactory.createIntentWithInput(ctx, new SecureString("ABCD1234".toCharArray())));
        ActivationHost.pause();
        screen.findViewById(R.id.btn_bottom).performClick();
        Intent next = AppHost.settle(screen);
        assertNotNull(next);
        assertEquals(ActivationFailedActivity.class.getName(), next.getComponent().getClassName());

        // The input was used up by the first submit: a second tap takes the no-input route to the
        // PIN screen, with the choice, instead of sending an empty PIN.
        ActivationHost.pause();
        screen.findViewById(R.id.btn_bottom).performClick();
        next = AppHost.settle(screen);
        assertNotNull(next);
        assertEquals(ChoosePinActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("keepInstances", false));
    }
}
