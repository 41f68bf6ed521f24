/*
 * Drives AttachNfcCardActivity with NFC tags delivered through newIntent. In the transaction case,
 * chip id 04A12BF0 is stored, and a CMTransaction built from JSON with base64 data is wrapped into
 * the transaction intent together with a PIN. A matching tag then leads to the retry dialog, whose
 * negative button finishes the screen with RESULT_CANCELED. In the activation case, a
 * tech-discovered tag finishes the screen with RESULT_OK and stores the tag's id as hex. Both
 * cases build their tags with tagIntent.
 */
package com.zallador.idport.transaction.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zallador.casemobilesdk.object.CMTransaction;
import com.zallador.idport.R;
import com.zallador.idport.transaction.models.OnlineTransaction;
import com.zallador.sensitiveuserinputview.SecureString;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

import app.auth.AppPreferences;
import host.HostSetup;

@RunWith(RobolectricTestRunner.class)
public class AttachNfcCardActivityTest {

    /**
     * Tag has no public constructor, so the platform's createMockTag is called reflectively with
     * the given id, no tech lists, no extras and a handle of 0.
     */
    private static Intent tagIntent(byte[] id) {
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ReflectionHelpers.ClassParameter.from(byte[].class, id),
                ReflectionHelpers.ClassParameter.from(int[].class, new int[0]),
                ReflectionHelpers.ClassParameter.from(Bundle[].class, new Bundle[0]),
                ReflectionHelpers.ClassParameter.from(long.class, 0L));
        // The action defaults to ACTION_TAG_DISCOVERED; callers can change it on the returned
        // intent.
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    /** Job: the linked card is read while a transaction waits; approving needs the account, so the screen offers a retry. */
    @Test
    public void linkedCardApprovesTransactionAndStopsAtAccount() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HostSetup.start();
        HostSetup.continueStart();
        // The stored id is the upper-case hex of the bytes sent below, 0x04 0xA1 0x2B 0xF0, so the
        // delivered card counts as the linked one.
        AppPreferences.getInstance(app).setNfcChipId("04A12BF0");
        // The transaction payload is JSON, base64-encoded with NO_WRAP so no line breaks end up in
        // it, and placed under "data".
        String data = "{\"version\":1,\"channel\":{\"tpp\":false,\"id\":\"bank\"},\"showKeyboard\":1,\"header\":{\"title\":\"Payment\"}}";
        // created and expiration are 300 seconds apart.
        CMTransaction cm = new CMTransaction(new JSONObject().put("id", "0f8fad5b-d9cb-469f-a165-70867728950e").put("type", 1)
                .put("data", Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))
                .put("created", 1700000000L).put("expiration", 1700000300L));
        // As TransactionDetailActivity.showOnlineTransaction starts it (for result, request code 632).
        Intent start = AttachNfcCardActivity.Companion.createTransactionIntent(app, new OnlineTransaction(cm), new SecureString("24681".toCharArray()));
        ActivityController<AttachNfcCardActivity> screen = Robolectric.buildActivity(AttachNfcCardActivity.class, start).setup();

        // newIntent hands the tag to the already set-up screen, as a foreground activity receives
        // a discovered tag.
        screen.newIntent(tagIntent(new byte[]{0x04, (byte) 0xA1, 0x2B, (byte) 0xF0}));
        shadowOf(Looper.getMainLooper()).idle();
        // The card matches; CMTransaction.processWithAuth needs ManagerCache.getAccount: none, so the retry dialog.
        MaterialDialog shown = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Matching the message resource identifies this dialog as the NFC error one rather than
        // some other dialog.
        assertEquals(app.getString(R.string.nfc_error_activity_message), shown.getContentView().getText().toString());
        // The negative button gives up instead of retrying, which is what ends the screen with a
        // cancelled result.
        shown.getActionButton(DialogAction.NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultCode());
    }

    /** A card the system delivers as a tech-discovered tag is read like any other: activation stores its id. */
    @Test
    public void techDiscoveredTagIsReadToo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HostSetup.start();
        // Uses the activation intent with no stored chip id, so the tag's id is what gets saved.
        ActivityController<AttachNfcCardActivity> screen = Robolectric.buildActivity(AttachNfcCardActivity.class,
                AttachNfcCardActivity.Companion.createActivationIntent(app)).setup();

        // Same bytes, with the action switched to ACTION_TECH_DISCOVERED, to show the screen does
        // not accept only tag-discovered intents.
        screen.newIntent(tagIntent(new byte[]{0x04, (byte) 0xA1, 0x2B, (byte) 0xF0}).setAction(NfcAdapter.ACTION_TECH_DISCOVERED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        // The saved id equals the upper-case hex of the tag's bytes, with no separators.
        assertEquals("04A12BF0", AppPreferences.getInstance(app).getNfcChipId());
    }
}
