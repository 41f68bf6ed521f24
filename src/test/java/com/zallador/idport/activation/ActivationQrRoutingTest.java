/*
 * Drives the activation QR scanner with texts signed by ActivationHost.qr and checks which loading
 * screen and extras each text leads to. The scan helper builds a fresh scanner for each code,
 * delivers the text, and returns the intent that AppHost.settle reports. A null result must come
 * with the wrong-code view shown. The welcome screen is opened through ActivationHost.open first,
 * so the SDK init and host setup have run before any scanner is built.
 */
package com.zallador.idport.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each activation QR type goes to its own loading screen with its values; others are refused. */
@RunWith(RobolectricTestRunner.class)
public class ActivationQrRoutingTest {

    private static Intent scan(String code) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ActivationQrCodeScannerActivity scanner = Robolectric.buildActivity(ActivationQrCodeScannerActivity.class,
                ActivationQrCodeScannerActivity.createIntent(ctx)).setup().get();
        // The delivery itself must be accepted; only then is the outcome read.
        assertTrue(scanner.zxingScannerView.deliverScan(code));
        Intent next = AppHost.settle(scanner);
        if (next == null) {
            assertEquals(View.VISIBLE, scanner.findViewById(2131362488).getVisibility());
        }
        return next;
    }

    @Test
    public void eachQrTypeIsRoutedToItsScreen() throws Exception {
        // Opened once for the whole test; each scan below builds its own scanner on top of this
        // setup.
        ActivationHost.open(WelcomeActivity.class, WelcomeActivity.getStartIntent(RuntimeEnvironment.getApplication()));

        Intent qr3 = scan(ActivationHost.qr("QR3|1", "ABCD1234"));
        assertEquals(LoadingActivationCodeActivity.class.getName(), qr3.getComponent().getClassName());
        assertEquals("ABCD1234", qr3.getStringExtra("pin"));

        Intent qr4 = scan(ActivationHost.qr("QR4|1", "user@idp.example"));
        assertEquals(LoadingUsernameActivity.class.getName(), qr4.getComponent().getClassName());
        assertEquals("user@idp.example", qr4.getStringExtra("username"));

        Intent qr5 = scan(ActivationHost.qr("QR5|1", "user@idp.example|ABCD1234"));
        assertEquals(LoadingUsernameActivationCodeActivity.class.getName(), qr5.getComponent().getClassName());
        assertEquals("user@idp.example", qr5.getStringExtra("username"));
        assertEquals("ABCD1234", qr5.getStringExtra("pin"));
        // A QR5 body has only username and code, so no configuration id is passed; the QR7 body's
        // third field, idp.example, becomes spoc_conf_id.
        assertNull(qr5.getStringExtra("spoc_conf_id"));

        Intent qr7 = scan(ActivationHost.qr("QR7|1", "user@idp.example|ABCD1234|idp.example"));
        assertEquals(LoadingUsernameActivationCodeActivity.class.getName(), qr7.getComponent().getClassName());
        assertEquals("idp.example", qr7.getStringExtra("spoc_conf_id"));

        // Refused on the scanner ("Wrong QR code"): a transaction QR, an unknown version, a QR5
        // without its activation code, a code checked with another key, and plain text.
        assertNull(scan(ActivationHost.qr("QR1|1", "2|TRX-42")));
        // The signature is valid here; only the version 2 is refused.
        assertNull(scan(ActivationHost.qr("QR3|2", "ABCD1234")));
        assertNull(scan(ActivationHost.qr("QR5|1", "user@idp.example")));
        // A 13-byte key other than SCANNER_KEY gives a check that does not match the body.
        assertNull(scan(ActivationHost.qr("QR3|1", "ABCD1234", new byte[13])));
        // Plain text with no type, version or check fields at all.
        assertNull(scan("ABCD1234"));
    }
}
