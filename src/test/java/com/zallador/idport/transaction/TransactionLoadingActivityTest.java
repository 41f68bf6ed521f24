/*
 * Sends a standard push through MyFirebaseMessagingService and takes the last intent saved in the
 * posted notification's content PendingIntent as the tap. It then opens TransactionLoadingActivity
 * with that intent. An activity monitor records whether any activity start runs off the main
 * thread. The screen must start TransactionFailureActivity with error "unexpected", from the main
 * thread, and finish.
 */
package com.zallador.idport.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zallador.idport.error.TransactionFailureActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.zallador.idport.utils.push.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import host.AppHost;
import host.HostSetup;

@RunWith(RobolectricTestRunner.class)
public class TransactionLoadingActivityTest {

    /** Job: a tap on a standard push's notification opens the loading screen, which stops where the transaction is fetched. */
    @Test
    public void notificationTapLoadsTransactionAndStops() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HostSetup.start();
        // The same id is expected back as the tap intent's transactionId extra.
        String trx = "0f8fad5b-d9cb-469f-a165-70867728950e";
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("pushType", "standard")
                        .addData("transactionId", trx).addData("subtitle", "Payment").build());
        // Takes the first notification held by the manager, which is expected to be the one posted
        // for this push.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        // A content PendingIntent may carry a stack of intents; the last one is the screen the tap
        // shows, and the earlier ones sit beneath it.
        Intent tap = stack[stack.length - 1];
        assertEquals(trx, tap.getStringExtra("transactionId"));

        boolean[] startedOffMain = {false};
        // The monitor sees every activity start. Returning null lets the start go ahead unchanged.
        ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                // The flag is combined with OR, so a single start from a non-main thread is enough
                // to fail the check below.
                startedOffMain[0] |= !Looper.getMainLooper().isCurrentThread();
                return null;
            }
        });
        TransactionLoadingActivity screen = HostSetup.open(TransactionLoadingActivity.class, tap);
        // settle returns the intent the loading screen started, which is checked below.
        Intent next = AppHost.settle(screen);
        assertFalse("the failure screen is started from the trust-list thread", startedOffMain[0]);
        // The SDK is not started, so the view model sets up the trust lists first (TalsecInitializer):
        // they need the hidden SslSupport value, fail, and the screen hands over to the unexpected-error screen.
        assertEquals(TransactionFailureActivity.class.getName(), next.getComponent().getClassName());
        // The error extra is compared as the literal string "unexpected".
        assertEquals("unexpected", next.getStringExtra("error"));
        assertTrue(screen.isFinishing());
    }
}
