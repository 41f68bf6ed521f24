/*
 * Feeds hand-built RemoteMessages to MyFirebaseMessagingService.onMessageReceived and inspects the
 * notifications the shadow NotificationManager holds. Notifications are found by an id derived
 * from the transaction id through code(), so later pushes for the same id replace or remove the
 * same notification. The tests cover channels, titles, texts and action intents for each push
 * type, a token request, each notification keeping its own transaction, and action PendingIntents
 * that start the SDK and end in a failure toast and a result notification. Result notifications
 * are polled until their indeterminate-progress flag clears.
 */
package com.zallador.idport.utils.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.auth.AppPreferences;
import app.core.CmsdkCore;

import com.google.firebase.messaging.RemoteMessage;
import com.zallador.idport.R;
import com.zallador.idport.transaction.TransactionLoadingActivity;

import host.HostSetup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Shared transaction id; its UTF-8 bytes feed code() to locate its notification.
     */
    private static final String TRX = "0f8fad5b-d9cb-469f-a165-70867728950e";

    private Context app;
    private MyFirebaseMessagingService service;
    private ShadowNotificationManager notifications;

    /**
     * HostSetup.start runs before the service is set up, and the notification shadow is taken
     * after both.
     */
    @Before
    public void setUp() throws Exception {
        HostSetup.start();
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Takes alternating keys and values: push("a", "1", "b", "2") adds a=1 and b=2. An odd count
     * throws on the last key, since its value index is out of range.
     */
    private void push(String... keyValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < keyValues.length; i += 2) builder.addData(keyValues[i], keyValues[i + 1]);
        service.onMessageReceived(builder.build());
    }

    /** The notification id: HOTP-style dynamic truncation of the id's bytes to 9 digits (so a cancel finds it). */
    private static int code(String id) {
        // The offset is the low 4 bits of the last byte, so 0 to 15; TRX ends in 'e' (0x65), which
        // gives an offset of 5. Bytes o to o+3 are read, so an id needs at least 19 bytes.
        byte[] b = id.getBytes(StandardCharsets.UTF_8);
        int o = b[b.length - 1] & 0xf;
        // The top bit is masked off, so bin is a non-negative 31-bit big-endian value.
        int bin = ((b[o] & 0x7f) << 24) | ((b[o + 1] & 0xff) << 16) | ((b[o + 2] & 0xff) << 8) | (b[o + 3] & 0xff);
        // Non-negative bin gives a remainder from 0 to 999,999,999, which always fits an int.
        return bin % 1_000_000_000;
    }

    /**
     * Asserts that the PendingIntent is a broadcast before returning its intent, so a button wired
     * to an activity fails here rather than at a later component check.
     */
    private static Intent broadcastOf(PendingIntent pi) {
        assertTrue(shadowOf(pi).isBroadcast());
        return shadowOf(pi).getSavedIntent();
    }

    /**
     * An activity PendingIntent may carry a stack; the last intent is the screen that opens.
     */
    private static Intent activityOf(PendingIntent pi) {
        assertTrue(shadowOf(pi).isActivity());
        Intent[] intents = shadowOf(pi).getSavedIntents();
        return intents[intents.length - 1];
    }

    /** Job: each push type (standard / message / cancel) and a new token. */
    /** Home and activation ask for the push token; the app's Firebase config starts the library, whose request fails here with no API key. */
    @Test
    public void thePushTokenCanBeAskedFor() throws Exception {
        // The token task completes on another thread. The loop polls up to 100 times, 50 ms apart,
        // which is about 5 seconds, and then requires a completed but unsuccessful task.
        com.google.android.gms.tasks.Task<String> token = com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken();
        for (int i = 0; i < 100 && !token.isComplete(); i++) {
            Thread.sleep(50);
        }
        assertTrue(token.isComplete());
        assertFalse(token.isSuccessful());
    }

    @Test
    public void eachPushTypePostsOrRemovesItsNotification() {
        // With the noPinTransaction category, the second action is a broadcast to
        // ApproveTransactionReceiver rather than an activity start.
        push("pushType", "standard", "transactionId", TRX, "subtitle", "Payment", "text", "100 EUR",
                "category", "com.zallador.idport.noPinTransaction");
        Notification n = notifications.getNotification(code(TRX));
        assertNotNull(n);
        assertEquals("idport_trx", n.getChannelId());
        assertEquals("Payment", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("100 EUR", n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = activityOf(n.contentIntent);
        assertEquals(TransactionLoadingActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(TRX, open.getStringExtra("transactionId"));
        // Reject comes first and Sign second; the index checks below rely on this order.
        assertEquals(2, n.actions.length);
        assertEquals(app.getString(R.string.btn_reject), n.actions[0].title.toString());
        assertEquals(RejectTransactionReceiver.class.getName(), broadcastOf(n.actions[0].actionIntent).getComponent().getClassName());
        assertEquals(app.getString(R.string.btn_sign), n.actions[1].title.toString());
        // The approve broadcast carries the id and the title, so it can act without opening the
        // app.
        Intent approve = broadcastOf(n.actions[1].actionIntent);
        assertEquals(ApproveTransactionReceiver.class.getName(), approve.getComponent().getClassName());
        assertEquals(TRX, approve.getStringExtra("trx_id"));
        assertEquals("Payment", approve.getStringExtra("trx_title"));

        // A cancel push removes exactly that notification.
        push("pushType", "cancel", "transactionId", TRX);
        // The cancel push derives the same id from the transaction id, so the lookup finds nothing
        // once the notification is removed.
        assertNull(notifications.getNotification(code(TRX)));

        // A PIN transaction's Sign opens the app instead of approving in the background.
        push("pushType", "standard", "transactionId", TRX, "category", "com.zallador.idport.pinTransaction");
        // Same transaction id again, so this notification takes the id the cancel freed.
        n = notifications.getNotification(code(TRX));
        // activityOf asserts an activity intent, so this also checks that a PIN transaction's Sign
        // is no longer a broadcast.
        assertEquals(TransactionLoadingActivity.class.getName(), activityOf(n.actions[1].actionIntent).getComponent().getClassName());

        // A message goes to its own channel with the single Mark as read action.
        String msg = "7c9e6679-7425-40de-944b-e07fc1f90ae7";
        push("pushType", "message", "transactionId", msg, "subtitle", "Notice");
        n = notifications.getNotification(code(msg));
        assertEquals("idport_msg", n.getChannelId());
        // A message carries one action, at index 0.
        assertEquals(1, n.actions.length);
        assertEquals(app.getString(R.string.btn_mark_as_read), n.actions[0].title.toString());
        assertEquals(MarkAsReadTransactionReceiver.class.getName(), broadcastOf(n.actions[0].actionIntent).getComponent().getClassName());

        // Without a transaction id, or of an unknown type: nothing is posted.
        int before = notifications.size();
        push("pushType", "standard", "subtitle", "x");
        // An id of 24 bytes is long enough for code(), so only the unknown type can explain why
        // nothing is posted.
        push("pushType", "other", "transactionId", "a1b2c3d4e5f6a7b8c9d0e1f2");
        assertEquals(before, notifications.size());

        // A new token goes to the account; there is none, so push stays unregistered.
        service.onNewToken("token-1");
        // The token is checked through preferences alone: registration must not be marked.
        assertFalse(AppPreferences.getInstance(app).isPushRegistered());
    }

    /** Two transactions pushed one after the other: the older notification's buttons and taps, and its result, stay on the older one. */
    @Test
    public void olderNotificationKeepsItsOwnTransaction() throws Exception {
        String newer = "7c9e6679-7425-40de-944b-e07fc1f90ae7";
        push("pushType", "standard", "transactionId", TRX, "subtitle", "Payment", "category", "com.zallador.idport.noPinTransaction");
        push("pushType", "standard", "transactionId", newer, "subtitle", "Transfer", "category", "com.zallador.idport.noPinTransaction");
        // The older notification is read after the newer push, so its intents must not have been
        // overwritten with the newer id.
        Notification n = notifications.getNotification(code(TRX));
        assertEquals(TRX, activityOf(n.contentIntent).getStringExtra("transactionId"));
        assertEquals(TRX, broadcastOf(n.actions[0].actionIntent).getStringExtra("trx_id"));
        assertEquals(TRX, broadcastOf(n.actions[1].actionIntent).getStringExtra("trx_id"));
        assertEquals("Payment", broadcastOf(n.actions[1].actionIntent).getStringExtra("trx_title"));
        Notification m = notifications.getNotification(code(newer));

        // Both are rejected and fail: the older result notification still opens the older transaction.
        Object[][] rejects = {{n.actions[0].actionIntent, TRX}, {m.actions[0].actionIntent, newer}};
        // Each row pairs a reject PendingIntent with the id whose notification is watched.
        for (Object[] c : rejects) {
            // The core cache is cleared before each send so that each receiver starts from an
            // unstarted SDK.
            CmsdkCore.clearCache();
            ((PendingIntent) c[0]).send();
            // Idles the main looper and polls up to 100 times, 20 ms apart, until the notification
            // under that id no longer shows indeterminate progress, which means the result has
            // replaced the progress.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                // getNotification must find a notification under that id on every poll; if it
                // finds none, reading its extras throws.
                if (!notifications.getNotification(code((String) c[1])).extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE)) break;
                Thread.sleep(20);
            }
        }
        // Both results are checked only after both rejects, so the newer result must not have
        // replaced the older one's content intent.
        assertEquals(TRX, activityOf(notifications.getNotification(code(TRX)).contentIntent).getStringExtra("transactionId"));
        assertEquals(newer, activityOf(notifications.getNotification(code(newer)).contentIntent).getStringExtra("transactionId"));
    }

    /**
     * The action buttons reach their receivers: each shows its progress, starts the SDK, then stops at the
     * trust lists (hidden value) and ends in its own failure: its toast and a notification that opens the app.
     */
    @Test
    public void eachActionReachesItsReceiver() throws Exception {
        push("pushType", "standard", "transactionId", TRX, "subtitle", "Payment", "category", "com.zallador.idport.noPinTransaction");
        Notification n = notifications.getNotification(code(TRX));
        String msg = "7c9e6679-7425-40de-944b-e07fc1f90ae7";
        push("pushType", "message", "transactionId", msg, "subtitle", "Notice");
        Notification m = notifications.getNotification(code(msg));

        // Each row is: the action's PendingIntent, the id whose notification is watched, the
        // expected title, and the expected toast string resource.
        Object[][] cases = {
                {n.actions[0].actionIntent, TRX, "Payment", R.string.push_notification_reject_failed},
                {n.actions[1].actionIntent, TRX, "Payment", R.string.approve_transaction_failure_message},
                {m.actions[0].actionIntent, msg, "Notice", R.string.mark_as_read_transaction_failure_message},
        };
        for (Object[] c : cases) {
            // Cleared before each send, so the isInitialized check below shows that this action
            // started the SDK.
            CmsdkCore.clearCache();
            ((PendingIntent) c[0]).send();
            Notification shown = null;
            // The same polling as in the reject test: up to 100 idles, 20 ms apart, until progress
            // is no longer indeterminate.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                shown = notifications.getNotification(code((String) c[1]));
                if (!shown.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE)) break;
                Thread.sleep(20);
            }
            assertTrue(CmsdkCore.isInitialized());
            assertEquals(c[2], shown.extras.getString(Notification.EXTRA_TITLE));
            // The result notification's content opens the app at the same id the action carried.
            assertEquals((String) c[1], activityOf(shown.contentIntent).getStringExtra("transactionId"));
            // Only the latest toast is read, which is why it is checked right after each case's
            // own action.
            assertEquals(app.getString((Integer) c[3]), ShadowToast.getTextOfLatestToast());
        }
    }
}
