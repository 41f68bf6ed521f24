package com.zallador.idport.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.auth.AppPreferences;
import app.security.threat.ThreatEventHandler;
import app.security.threat.ThreatItem;

import com.zallador.idport.R;
import com.zallador.idport.error.RootedDeviceWarningActivity;

import host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: activation by an activation QR code, from the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class QrActivationJobTest {

    @Test
    public void aScannedActivationCodeLeadsToUsernameEntry() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WelcomeActivity welcome = ActivationHost.open(WelcomeActivity.class, WelcomeActivity.getStartIntent(ctx));

        // The QR button switches to the QR flow's fixed domain, downloads its config and opens the scanner.
        ActivationHost.pause();
        welcome.findViewById(R.id.btn_activate_with_qrcode).performClick();
        Intent next = AppHost.settle(welcome);
        assertEquals(ActivationQrCodeScannerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("cm.service.example", AppPreferences.getInstance(ctx).getTmpDomain());
        ActivationQrCodeScannerActivity scanner = Robolectric.buildActivity(ActivationQrCodeScannerActivity.class, next).setup().get();
        View wrongCode = scanner.findViewById(2131362488);
        assertEquals(View.GONE, wrongCode.getVisibility());

        // A code whose check doesn't match its body: the scanner says so and waits for another.
        String good = ActivationHost.qr("QR3|1", "ABCD1234");
        assertTrue(scanner.zxingScannerView.deliverScan(good.replace("ABCD1234", "ABCD1235")));
        assertNull(AppHost.settle(scanner));
        assertEquals(View.VISIBLE, wrongCode.getVisibility());
        assertFalse(scanner.isFinishing());

        // A good code: its activation code is shown masked, then username entry takes it over.
        assertTrue(scanner.zxingScannerView.deliverScan(good));
        next = AppHost.settle(scanner);
        assertEquals(LoadingActivationCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(View.GONE, wrongCode.getVisibility());
        assertTrue(scanner.isFinishing());
        LoadingActivationCodeActivity loading = Robolectric.buildActivity(LoadingActivationCodeActivity.class, next).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(AppHost.describe(loading), AppHost.describe(loading).contains("A******4"));
        next = AppHost.settle(loading);
        assertNotNull(next);
        assertEquals(EnterUsernameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("act_flow", 0));
        assertEquals("ABCD1234", next.getStringExtra("act_pin"));
        Robolectric.buildActivity(EnterUsernameActivity.class, next).setup();
    }

    /** The root state is process-wide (ThreatItem objects): a later test starts on a clean device again. */
    @After
    public void cleanDeviceAgain() {
        ThreatItem.Root.INSTANCE.setSecure(true);
    }

    @Test
    public void aRootWarningOpensTheWarningScreenAndDropsTheSpinner() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WelcomeActivity welcome = ActivationHost.open(WelcomeActivity.class, WelcomeActivity.getStartIntent(ctx));
        // The security library's root callback (the native stand-in reports a clean device, and its
        // report's threat name is a hidden value): RootGatePresenter now sees a root warning.
        ThreatEventHandler.INSTANCE.h();

        // QR flow: the warning screen (flow 5) instead of the scanner, and no spinner left over it.
        ActivationHost.pause();
        welcome.findViewById(R.id.btn_activate_with_qrcode).performClick();
        Intent next = AppHost.settle(welcome);
        assertNotNull(next);
        assertEquals(RootedDeviceWarningActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("act_flow", 0));
        assertFalse("progress dialog still showing", ShadowDialog.getLatestDialog().isShowing());

        // Continuing on the warning screen goes on to the scanner.
        RootedDeviceWarningActivity warning = Robolectric.buildActivity(RootedDeviceWarningActivity.class, next).setup().get();
        ActivationHost.pause();
        warning.findViewById(R.id.btn_top).performClick();
        Intent scanner = AppHost.settle(warning);
        assertNotNull(scanner);
        assertEquals(ActivationQrCodeScannerActivity.class.getName(), scanner.getComponent().getClassName());

        // Manual flow: the warning screen (flow 6), not username entry, and again no spinner.
        ActivationHost.pause();
        welcome.findViewById(R.id.btn_activate_manually).performClick();
        next = AppHost.settle(welcome);
        assertNotNull(next);
        assertEquals(RootedDeviceWarningActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(6, next.getIntExtra("act_flow", 0));
        assertFalse("progress dialog still showing", ShadowDialog.getLatestDialog().isShowing());
    }
}
