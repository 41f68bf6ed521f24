/*
 * Checks QrParser on codes built here with the key the parser gets in hex. The qr helper signs a
 * body and puts the kind and version in front of it, and refused expects construction to throw a
 * given exception type. The tests cover which checks, versions and kinds are accepted, and how a
 * QR2 body maps onto a transaction.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.config.FinishOptionsParser;
import app.qr2.UnsupportedQrVersionException;
import app.security2.AuthenticationMethod;
import app.state.QrType;

import com.zallador.idport.transaction.models.QRTransaction;
import com.zallador.idport.transaction.models.QrTransactionParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class QrParserTest {

    /**
     * Raw key for the test's own HMAC; HEX_KEY below must spell the same bytes, or every check the
     * helper writes would fail in the parser.
     */
    private static final byte[] KEY = {0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F, 0x60, 0x71, (byte) 0x82, (byte) 0x93, (byte) 0xA4, (byte) 0xB5, (byte) 0xC6, (byte) 0xD7, (byte) 0xE8, (byte) 0xF9};
    private static final String HEX_KEY = "0A1B2C3D4E5F60718293A4B5C6D7E8F9";

    /** TYPE|VERSION|CHECK|BODY with CHECK = first 4 bytes of HMAC-SHA256(key, "|" + BODY), in hex. */
    private static String qr(String head, String body) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
        // The body gets a leading separator and the head is left out, so only the body is signed;
        // a code with another version but the same body carries the same check.
        byte[] h = mac.doFinal(("|" + body).getBytes(StandardCharsets.UTF_8));
        // Formatter prints a negative Byte with %X as its unsigned value, so each byte gives
        // exactly two digits and the check is always eight characters.
        return head + "|" + String.format("%02X%02X%02X%02X", h[0], h[1], h[2], h[3]) + "|" + body;
    }

    private static void refused(String code, Class<? extends Exception> expected) {
        try {
            new QrParser(code, HEX_KEY);
            // fail throws an AssertionError, which is not an Exception, so it passes the catch
            // below and an accepted code fails the test.
            fail("accepted " + code);
        } catch (Exception e) {
            assertTrue(e.toString(), expected.isInstance(e));
        }
    }

    @Test
    public void checksumsAndVersionsDecideWhatIsAccepted() throws Exception {
        String qr1 = qr("QR1|1", "2|TRX-42");
        FinishOptionsParser parsed = (FinishOptionsParser) new QrParser(qr1, HEX_KEY).getParsedQr();
        assertEquals(QrType.QR1, parsed.getType());
        assertEquals("TRX-42", parsed.getFinishUrl());
        // The check is compared without regard to case.
        String[] p = qr1.split("\\|", 4);
        String lower = p[0] + "|" + p[1] + "|" + p[2].toLowerCase() + "|" + p[3];
        assertEquals("TRX-42", ((FinishOptionsParser) new QrParser(lower, HEX_KEY).getParsedQr()).getFinishUrl());
        // Version 2 of QR1 carries one more body field after the finish URL, and finish option 3
        // is accepted as well as 2.
        assertEquals("TRX-7", ((FinishOptionsParser) new QrParser(qr("QR1|2", "3|TRX-7|301231"), HEX_KEY).getParsedQr()).getFinishUrl());

        // The body changes but the check was computed for the old one, so the check no longer
        // matches.
        refused(qr1.replace("TRX-42", "TRX-43"), RuntimeException.class);          // body changed
        refused(qr("QR1|1", "4|TRX-42"), RuntimeException.class);                  // no such finish option
        refused(qr("QR1|3", "1|TRX-42"), UnsupportedQrVersionException.class);
        refused(qr("QR2|3", "7|1\u250CC\u250CN\u250CA|1|301231<T<S<D<<1|L|V"), UnsupportedQrVersionException.class);
        refused("QR1|1|TRX-42", RuntimeException.class);                             // fewer than four fields
        refused(qr("QR9|1", "1|TRX-42"), IllegalArgumentException.class);            // unknown kind
    }

    @Test
    public void qr2CarriesItsTransaction() throws Exception {
        // Fields, as the assertions below read them: method list, brand, channel, keyboard flag,
        // header joined by '<', and '>'-separated details of type, label and value.
        String body = "PIN\u250CNO_PIN|7|1\u250CCH1\u250CBank\u250CApp|0|301231<Payment<100 EUR<Pay the invoice<Fee|1 EUR<1|Account|SK12>3|x>1|Ref|42";
        QrTransactionParser parsed = (QrTransactionParser) new QrParser(qr("QR2|2", body), HEX_KEY).getParsedQr();
        assertEquals(QrType.QR2, parsed.getType());
        QRTransaction t = parsed.getQrTransaction();
        assertEquals(7, t.getBrand());
        assertEquals("CH1", t.getChannel().getId());
        assertEquals(false, t.isShowKeyboard());
        Calendar expiry = Calendar.getInstance();
        expiry.clear();
        expiry.set(2030, Calendar.DECEMBER, 31);
        assertEquals(expiry.getTimeInMillis(), t.getExpiry());
        assertEquals("Payment", t.getHeader().getTitle());
        assertEquals("100 EUR", t.getHeader().getSummary1());
        assertEquals("Pay the invoice", t.getHeader().getDescription());
        assertEquals("1 EUR", t.getHeader().getSummary2().getValue());
        // Type 3 details are dropped.
        assertEquals(2, t.getDetails().size());
        assertEquals("Ref", t.getDetails().get(1).getLabel());
        assertEquals("42", t.getDetails().get(1).getValue());
        assertTrue(t.hasAuthMethod(AuthenticationMethod.NO_PIN));
        assertTrue(!t.hasAuthMethod(AuthenticationMethod.FINGERPRINT));
        // Version 1 names no methods: PIN only.
        QRTransaction v1 = ((QrTransactionParser) new QrParser(qr("QR2|1", body.substring(body.indexOf('|') + 1)), HEX_KEY).getParsedQr()).getQrTransaction();
        assertTrue(v1.hasAuthMethod(AuthenticationMethod.PIN) && !v1.hasAuthMethod(AuthenticationMethod.NO_PIN));
    }
}
