package com.zallador.idport.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zallador.idport.R;
import com.zallador.idport.error.TransactionFailureActivity;
import com.zallador.idport.transaction.models.QRTransaction;
import com.zallador.idport.ui.common.FullScreenZXingScannerView;


import host.AppHost;
import host.HostSetup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class TransactionQrCodeScannerActivityTest {

    static final String QR2_BODY = "7|1\u250CCH1\u250CBank\u250CApp|1|301231<Payment<100 EUR<Pay the invoice<Fee|1 EUR<1|Account|SK12";

    /** The domain's integrity key, as the config stand-in serves it. */
    static String integrityKey() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/idp.example.json")), StandardCharsets.UTF_8))
                .getJSONObject("data").getString("integrityCheck");
    }

    /** TYPE|VERSION|CHECK|BODY, CHECK being the first 4 bytes of HMAC-SHA256("|" + BODY) in hex. */
    static String qr(String typeAndVersion, String body, String hexKey) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(new java.math.BigInteger("10" + hexKey, 16).toByteArray(), 1, hexKey.length() / 2, "HmacSHA256"));
        byte[] h = mac.doFinal(("|" + body).getBytes(StandardCharsets.UTF_8));
        return typeAndVersion + "|" + String.format("%02X%02X%02X%02X", h[0], h[1], h[2], h[3]) + "|" + body;
    }

    private static TransactionQrCodeScannerActivity openScanner() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HostSetup.start();
        return HostSetup.open(TransactionQrCodeScannerActivity.class, TransactionQrCodeScannerActivity.createIntent(app));
    }

    private static FullScreenZXingScannerView scanner(Activity activity) {
        return activity.findViewById(R.id.full_screen_zxing);
    }

    /** Job: a QR2 code opens the offline transaction's detail; its PIN approval stops with no account. */
    @Test
    public void aQr2CodeOpensItsTransactionInQrMode() throws Exception {
        TransactionQrCodeScannerActivity activity = openScanner();
        assertTrue(scanner(activity).deliverScan(qr("QR2|1", QR2_BODY, integrityKey())));
        Intent next = AppHost.settle(activity);
        assertNotNull(next);
        assertEquals(TransactionDetailActivity.class.getName(), next.getComponent().getClassName());
        QRTransaction transaction = next.getParcelableExtra("TransactionDetailViewModel.INTENT_OFFLINE_TRANSACTION");
        assertEquals("Payment", transaction.getHeader().getTitle());
        assertTrue(activity.isFinishing());

        // The detail screen shows the QR's transaction; the PIN approval signs with the account, of which there is none.
        TransactionDetailActivity detail = Robolectric.buildActivity(TransactionDetailActivity.class, next).setup().get();
        assertTrue(AppHost.describe(detail).contains("Pay the invoice"));
        for (int i = 0; i < 5; i++) {
            detail.findViewById(R.id.btnKey1).performClick();
        }
        // Completion comes at the end of the last PIN dot's animation, which Robolectric does not run.
        detail.onComplete();
        Intent after = AppHost.settle(detail);
        assertEquals(TransactionFailureActivity.class.getName(), after.getComponent().getClassName());
        assertEquals("unexpected", after.getStringExtra("error"));
    }

    /** A wrong checksum, an unsupported version and QR1 codes, each routed as QrScanPresenter says. */
    @Test
    public void eachKindOfCodeIsRoutedAndABadChecksumRefused() throws Exception {
        String key = integrityKey();
        TransactionQrCodeScannerActivity activity = openScanner();
        TextView prompt = activity.findViewById(R.id.txt_wrongQrCode);

        // Checksum over another body: refused, the prompt shows and scanning goes on.
        String forged = qr("QR2|1", QR2_BODY, key).replace("100 EUR", "900 EUR");
        assertTrue(scanner(activity).deliverScan(forged));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(activity.getString(R.string.approval_scan_qr_prompt), prompt.getText().toString());

        // A QR1 of a version the parser does not know: its own message.
        assertTrue(scanner(activity).deliverScan(qr("QR1|3", "1|TRX-42", key)));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.approval_scan_qr_abort), prompt.getText().toString());

        // A valid QR1 fetches its online transaction: no account here, so the unexpected screen.
        assertTrue(scanner(activity).deliverScan(qr("QR1|1", "1|TRX-42", key)));
        Intent next = AppHost.settle(activity);
        assertEquals(TransactionFailureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("unexpected", next.getStringExtra("error"));
        assertEquals(View.GONE, prompt.getVisibility());
        assertFalse(activity.isFinishing());

    }

    /** Job: an identify link's session resolves on the domain's server to its transaction, which is then fetched (no account here); an unknown session fails at identify. */
    @Test
    public void anIdentifyLinkResolvesItsSessionThenFetchesTheTransaction() throws Exception {
        TransactionQrCodeScannerActivity activity = openScanner();
        ShadowLog.clear();
        assertTrue(scanner(activity).deliverScan("https://idp.example/aqr#k=aqr&s=SESSION-1"));
        Intent next = AppHost.settle(activity);
        assertEquals("unexpected", next.getStringExtra("error"));
        assertFalse(errorLogged("Identify failed"));
        assertTrue(errorLogged("MissingAccountException"));

        activity = openScanner();
        ShadowLog.clear();
        assertTrue(scanner(activity).deliverScan("https://idp.example/aqr#k=aqr&s=SESSION-9"));
        next = AppHost.settle(activity);
        assertEquals(TransactionFailureActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(errorLogged("JsendUnsuccess"));
        assertFalse(errorLogged("MissingAccountException"));
    }

    private static boolean errorLogged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.type == android.util.Log.ERROR && log.msg.contains(text));
    }
}
