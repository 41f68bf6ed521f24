package com.zallador.idport.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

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
}
