/*
 * Exercises the account tab's rows (change PIN, fingerprint, haptic feedback, NFC card, device
 * name and deactivation) through a host activity that adds the tab in onCreate and forwards dialog
 * callbacks to it. The helpers advance the main looper around each tap, find dialogs by fragment
 * tag and type digits on a PIN keyboard. After each action the tests read AppPreferences back, so
 * they check both the switch on screen and the stored value. Several flows end where the tab first
 * needs an account, and the asserts pin down the toast or status shown at that point.
 */
package com.zallador.idport.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.zallador.idport.R;
import com.zallador.idport.main.changepin.ChangePinActivity;
import com.zallador.idport.transaction.nfc.AttachNfcCardActivity;
import com.zallador.pininput.PinInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;


import app.auth.AppPreferences;
import app.auth.ManagerCache;
import app.listener.ResultListener;
import dialogs.DialogCancelListener;
import host.HostSetup;

/**
 * The Account tab (MainAccountFragment), hosted as HomeActivity's pager hosts it: in an activity
 * that hands the dialogs' answers on to the tab. No account can be activated here, so each job
 * stops where the code first needs one (ManagerCache.getAccount).
 */
@RunWith(RobolectricTestRunner.class)
public class MainAccountFragmentTest {

    /** Stands where HomeActivity stands: hosts the tab and hands the dialogs' answers on to it. */
    public static class TabHost extends AppCompatActivity implements FingerprintDialogFragment.FingerprintDialogListener,
            DeviceNameDialogFragment.DeviceNameDialogListener, DialogInterface.OnCancelListener, DialogCancelListener {
        /**
         * Set in onCreate before any dialog can call back. Every forwarding method below
         * dereferences it.
         */
        MainAccountFragment tab;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that views created afterwards use the app
            // theme.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            tab = MainAccountFragment.newInstance();
            // commitNow runs the transaction at once instead of posting it, so tab is attached
            // when onCreate returns.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        }

        @Override
        public void onFingerprintCancelled() {
            tab.onFingerprintCancelled();
        }

        @Override
        public void onFingerprintSucceeded() {
            tab.onFingerprintSucceeded();
        }

        @Override
        public void onDeviceNameChanged() {
            tab.onDeviceNameChanged();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            tab.onCancel(dialog);
        }

        /**
         * The names differ here: a removed account is passed to the tab as a refresh request.
         */
        @Override
        public void onAccountRemoved() {
            tab.onRefreshRequested();
        }

        /**
         * A selected account is passed to the tab as a deactivation request.
         */
        @Override
        public void onAccountSelected() {
            tab.onDeactivateRequested();
        }
    }

    /**
     * Application context shared by the helpers, used both to open the host and to read
     * preferences and strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private TabHost openTab() throws Exception {
        return HostSetup.open(TabHost.class, new Intent(app, TabHost.class));
    }

    /** The tab ignores a tap within 800 ms of the last one; a user's taps are further apart. */
    private static void tap(View view) {
        // One second is more than the 800 ms window, so the click counts. The idle afterwards runs
        // work posted by the click, so assertions that follow see its effects.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(TabHost host, int id) {
        // requireView throws if the tab's view has been destroyed.
        return host.tab.requireView().findViewById(id);
    }

    private static SwitchCompat toggle(TabHost host, int id) {
        return host.tab.requireView().findViewById(id);
    }

    private static DialogFragment dialog(TabHost host, String tag) {
        // Idling first lets a posted dialog transaction finish. The result is null when no
        // fragment has that tag, which some tests assert.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void typePin(View keyboard, String pin) {
        // The array is indexed by digit value: '4' minus '0' gives 4, which is btnKey4. The pin
        // must hold only digits; any other character indexes outside the array.
        int[] keys = {R.id.btnKey0, R.id.btnKey1, R.id.btnKey2, R.id.btnKey3, R.id.btnKey4,
                R.id.btnKey5, R.id.btnKey6, R.id.btnKey7, R.id.btnKey8, R.id.btnKey9};
        for (char c : pin.toCharArray()) {
            keyboard.findViewById(keys[c - '0']).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A device whose fingerprint reader answers as the enrolled user's would (or has none / none enrolled). */
    private void fingerprintReader(boolean hardware, int enrolled) {
        // The package feature and the manager's hardware flag are set to the same value, so both
        // ways of asking about the reader agree. The enrolled count sets how many fingerprints the
        // reader reports, and 0 means none.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, hardware);
        ShadowFingerprintManager reader = Shadow.extract(app.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(hardware);
        reader.setDefaultFingerprints(enrolled);
    }

    /**
     * Format arguments are passed through, for example the bounds 3 and 64 for the name-length
     * message.
     */
    private String text(int id, Object... args) {
        return app.getString(id, args);
    }

    @Test
    public void changePinRowStartsChangePinScreen() throws Exception {
        TabHost host = openTab();
        tap(row(host, R.id.relative_change_pin));
        Intent next = shadowOf(host).getNextStartedActivity();
        // Only the component is compared, so extras on the started intent are not checked.
        assertEquals(ChangePinActivity.createChangePinIntent(app).getComponent(), next.getComponent());
    }

    @Test
    public void fingerprintOnAsksForPinAndStopsAtAccount() throws Exception {
        TabHost host = openTab();
        SwitchCompat sw = toggle(host, R.id.switch_fingerprint);
        // With fresh preferences the switch starts off.
        assertFalse(sw.isChecked());

        tap(row(host, R.id.view_fingerprints));
        // The switch turns on as soon as it is tapped, before any PIN has been entered.
        assertTrue(sw.isChecked());
        DialogFragment pinDialog = dialog(host, "fragment_pin_fp");
        assertNotNull(pinDialog);
        // pinLength is 5 in idp.example: the fifth digit completes the PIN and enables fingerprint,
        // which needs the account's keys; there is no account, so the dialog reports the PIN failed.
        typePin(pinDialog.requireView(), "24681");
        PinInputView dots = pinDialog.requireView().findViewById(R.id.pinInput);
        // The private filledCount confirms that all five key presses landed before completion is
        // triggered by hand.
        assertEquals(5, (int) ReflectionHelpers.getField(dots, "filledCount"));
        // The PIN input reports the full PIN when the last dot's fade-in ends; Robolectric does not
        // run a dialog window's view animations, so that end is given here to the listener the
        // input holds.
        ResultListener done = ReflectionHelpers.getField(dots, "completionListener");
        done.onComplete();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text(R.string.error_input_total_pin_length), ShadowToast.getTextOfLatestToast());
        assertFalse(AppPreferences.getInstance(app).isAllowFingerprint());
    }

    @Test
    public void fingerprintSwitchFollowsTheReader() throws Exception {
        TabHost host = openTab();
        // With no reader, the tab turns the switch back off and shows a toast without opening the
        // PIN dialog. With a reader but nothing enrolled, it shows a different toast.
        fingerprintReader(false, 0);
        SwitchCompat sw = toggle(host, R.id.switch_fingerprint);
        tap(row(host, R.id.view_fingerprints));
        assertFalse(sw.isChecked());
        assertEquals(text(R.string.txt_fp_swi_canceled), ShadowToast.getTextOfLatestToast());
        assertNull(dialog(host, "fragment_pin_fp"));

        fingerprintReader(true, 0);
        tap(row(host, R.id.view_fingerprints));
        assertFalse(sw.isChecked());
        assertEquals(text(R.string.err_disabled_fp), ShadowToast.getTextOfLatestToast());
        assertNull(dialog(host, "fragment_pin_fp"));
    }

    @Test
    public void fingerprintOffStopsAtAccount() throws Exception {
        HostSetup.start();
        // The preference is stored before the tab opens, so the switch starts checked.
        AppPreferences.getInstance(app).setAllowFingerprint(true);
        TabHost host = openTab();
        SwitchCompat sw = toggle(host, R.id.switch_fingerprint);
        assertTrue(sw.isChecked());
        tap(row(host, R.id.view_fingerprints));
        // Deleting the fingerprint key needs the account: the tab says it is offline, the setting stays.
        assertFalse(sw.isChecked());
        assertEquals(text(R.string.txt_fp_swi_offline), ShadowToast.getTextOfLatestToast());
        assertTrue(AppPreferences.getInstance(app).isAllowFingerprint());
    }

    @Test
    public void hapticRowKeepsSettingReadByKeyboards() throws Exception {
        TabHost host = openTab();
        SwitchCompat sw = toggle(host, R.id.switch_haptic_response);
        // Haptic feedback is on by default.
        assertTrue(sw.isChecked());
        tap(row(host, R.id.view_haptic_response));
        assertFalse(sw.isChecked());
        assertFalse(AppPreferences.getInstance(app).isAllowHapticResponse());

        // The PIN keyboard of the fingerprint dialog reads the setting on each key.
        tap(row(host, R.id.view_fingerprints));
        View keyboard = dialog(host, "fragment_pin_fp").requireView();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The key is pressed while the setting is off, so no vibration may start.
        keyboard.findViewById(R.id.btnKey3).performClick();
        assertFalse(shadowOf(vibrator).isVibrating());

        tap(row(host, R.id.view_haptic_response));
        assertTrue(sw.isChecked());
        assertTrue(AppPreferences.getInstance(app).isAllowHapticResponse());
        // This is the same keyboard view as before the setting changed, and this key press must
        // now vibrate.
        keyboard.findViewById(R.id.btnKey3).performClick();
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void nfcRowLinksCardReadByAttachScreen() throws Exception {
        TabHost host = openTab();
        SwitchCompat sw = toggle(host, R.id.switch_nfc);
        assertFalse(sw.isChecked());
        tap(row(host, R.id.view_nfc_auth));
        Intent attach = shadowOf(host).getNextStartedActivity();
        assertEquals(AttachNfcCardActivity.class.getName(), attach.getComponent().getClassName());

        // The attach screen is built from the intent the tab started, and setup takes it through
        // create, start and resume.
        ActivityController<AttachNfcCardActivity> screen = Robolectric.buildActivity(AttachNfcCardActivity.class, attach).setup();
        // These four id bytes must be stored as uppercase hex, two digits per byte in order: 0x04
        // becomes "04" and 0xA1 becomes "A1", giving "04A12BF0".
        byte[] id = {0x04, (byte) 0xA1, 0x2B, (byte) 0xF0};
        // createMockTag is a hidden static method, so it is reached by reflection. It is given the
        // id, no technologies, no extras and a handle of 0.
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ReflectionHelpers.ClassParameter.from(byte[].class, id),
                ReflectionHelpers.ClassParameter.from(int[].class, new int[0]),
                ReflectionHelpers.ClassParameter.from(Bundle[].class, new Bundle[0]),
                ReflectionHelpers.ClassParameter.from(long.class, 0L));
        // newIntent delivers the discovered tag to the already running screen as a new intent.
        screen.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        assertEquals("04A12BF0", AppPreferences.getInstance(app).getNfcChipId());

        // The attach screen has already stored the chip id, but the tab turns its switch on and
        // stores the NFC flag only when this result comes back.
        shadowOf(host).receiveResult(attach, Activity.RESULT_OK, null);
        assertTrue(sw.isChecked());
        assertTrue(AppPreferences.getInstance(app).isAllowNfcAuth());

        // Tapping again unlinks the card.
        tap(row(host, R.id.view_nfc_auth));
        assertFalse(sw.isChecked());
        assertFalse(AppPreferences.getInstance(app).isAllowNfcAuth());
        // Unlinking clears the stored chip id to an empty string.
        assertEquals("", AppPreferences.getInstance(app).getNfcChipId());
    }

    @Test
    public void nfcAttachCancelledLeavesCardUnlinked() throws Exception {
        TabHost host = openTab();
        tap(row(host, R.id.view_nfc_auth));
        Intent attach = shadowOf(host).getNextStartedActivity();
        // A cancelled result leaves the switch off and stores nothing.
        shadowOf(host).receiveResult(attach, Activity.RESULT_CANCELED, null);
        assertFalse(toggle(host, R.id.switch_nfc).isChecked());
        assertFalse(AppPreferences.getInstance(app).isAllowNfcAuth());
    }

    /** Opens the rename dialog from the tab, sends the name, reads the dialog's answer and closes it. */
    private String renameTo(TabHost host, String name) {
        // Each call opens the dialog through the tab and closes it with the back button, so every
        // rename starts from a new dialog.
        tap(row(host, R.id.view_device_name));
        DialogFragment nameDialog = dialog(host, "fragment_device_name");
        View root = nameDialog.requireView();
        MaterialEditText edit = root.findViewById(R.id.editDeviceName);
        edit.setText(name);
        root.findViewById(R.id.btnChangeDeviceName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's answer is the error text of the input layout. String.valueOf turns a
        // missing error into "null", which no expected message equals.
        String answer = String.valueOf(((TextInputLayout) root.findViewById(R.id.tilDeviceName)).getError());
        root.findViewById(R.id.btnBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms that the back button removed the dialog fragment before the next call looks it
        // up by the same tag.
        assertNull(dialog(host, "fragment_device_name"));
        return answer;
    }

    @Test
    public void deviceNameDialogSendsNameAndStopsAtAccount() throws Exception {
        HostSetup.start();
        // The name is stored before the tab opens, so the tab shows it when its view is created.
        AppPreferences.getInstance(app).setDeviceName("Pixel");
        TabHost host = openTab();
        TextView shown = host.tab.requireView().findViewById(R.id.txt_device_name);
        assertEquals("Pixel", shown.getText().toString());
        // The name passes the rules; sending it needs the account, so the dialog stays with its
        // status line and the stored name is kept.
        assertEquals(text(R.string.updating_name), renameTo(host, "Office phone"));
        assertEquals("Pixel", AppPreferences.getInstance(app).getDeviceName());
    }

    @Test
    public void deviceNameRulesRefuseEmptyShortLongAndOddCharacters() throws Exception {
        TabHost host = openTab();
        // Empty, too short and too long names all share one message, formatted with the bounds 3
        // and 64.
        String tooShortOrLong = text(R.string.name_not_enough_characters, 3, 64);
        assertEquals(tooShortOrLong, renameTo(host, ""));
        assertEquals(tooShortOrLong, renameTo(host, "ab"));
        // Sixty-four NUL characters are replaced with 'x', giving a name exactly at the upper
        // bound; adding one more character makes 65, which is refused.
        String longest = new String(new char[64]).replace('\0', 'x');
        assertEquals(tooShortOrLong, renameTo(host, longest + "x"));
        // A refused character is named in the message, here "#".
        assertEquals(text(R.string.name_not_too_long, "#"), renameTo(host, "My#Phone"));
        // Letters, digits, '-', '_', ' ' and '.' pass: 3 and 64 characters are within the bounds.
        assertEquals(text(R.string.updating_name), renameTo(host, "A-_"));
        assertEquals(text(R.string.updating_name), renameTo(host, longest));
    }

    @Test
    public void deactivateRowOffersLocalRemovalWhenServerStepFails() throws Exception {
        TabHost host = openTab();
        tap(row(host, R.id.view_deactivate));
        // deactivateMethod is on for idp.example; counting the account's methods needs the
        // account, so the tab offers to remove the account from this device.
        DialogFragment confirm = dialog(host, "dialog_confirm_deactivation");
        assertNotNull(confirm);
        MaterialDialog shown = (MaterialDialog) confirm.getDialog();
        assertEquals(text(R.string.dialog_deactivate_failed_text), shown.getContentView().getText().toString());
        shown.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Removing it locally deregisters the account first: there is none, so the tab says so.
        assertEquals(text(R.string.error_ticket_expired), ShadowToast.getTextOfLatestToast());
        // No activity is started once the local removal stops.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
