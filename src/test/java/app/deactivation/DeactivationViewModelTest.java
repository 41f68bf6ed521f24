package app.deactivation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zallador.idport.LauncherActivity;
import com.zallador.idport.R;
import com.zallador.idport.error.InstanceBlockedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;


import app.auth.ManagerCache;
import host.AppHost;
import host.HostSetup;

@RunWith(RobolectricTestRunner.class)
public class DeactivationViewModelTest {

    /** Job: deactivate from a blocked instance: confirm, then with no account left to deactivate, back to the start. */
    @Test
    public void blockedInstanceDeactivatesAndRestarts() throws Exception {
        HostSetup.start();
        ManagerCache.clearCache();
        InstanceBlockedActivity screen = HostSetup.open(InstanceBlockedActivity.class,
                InstanceBlockedActivity.createIntent(RuntimeEnvironment.getApplication()));
        // The screen ignores a tap within 800 ms of the last one; a user's tap comes later.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        screen.findViewById(R.id.btn_top).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        Intent next = AppHost.settle(screen);
        // No account is stored, so there is nothing to deactivate on the server: the app starts over.
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
