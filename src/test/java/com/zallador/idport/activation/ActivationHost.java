package com.zallador.idport.activation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.auth.SpocUtils;
import app.cmsdk.CmSdkCallbacks;
import app.core.CmsdkCore;

import host.HostSetup;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** What the activation tests share: the launcher's first steps and a QR text as the code forms it. */
final class ActivationHost {

    private ActivationHost() {
    }

    /**
     * HostSetup.open, preceded by the launcher's SDK init with no trust lists yet, a step that
     * needs no hidden value and that HostSetup leaves out.
     */
    static <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
        HostSetup.start();
        Application app = RuntimeEnvironment.getApplication();
        if (CmsdkCore.init(app, SpocUtils.createDefaultOptions(), new CmSdkCallbacks(), Collections.emptyMap()) != 0) {
            throw new AssertionError("SDK init failed");
        }
        return HostSetup.open(cls, intent);
    }

    /** A user's pause before the next tap: the screens ignore taps within 800 ms of the last one. */
    static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Runs the view animations under {@code view} to their end, as frames on a screen would (here
     * nothing draws them). The PIN dots report a full PIN when their animation ends.
     */
    static void finishAnimations(android.view.View view) {
        android.view.animation.Animation a = view instanceof android.widget.ViewAnimator
                ? ((android.widget.ViewAnimator) view).getInAnimation() : view.getAnimation();
        if (a != null && (view instanceof android.widget.ViewAnimator || !a.hasEnded())) {
            a.reset();
            a.setStartTime(android.view.animation.Animation.START_ON_FIRST_FRAME);
            android.view.animation.Transformation t = new android.view.animation.Transformation();
            long now = android.view.animation.AnimationUtils.currentAnimationTimeMillis();
            a.getTransformation(now, t);
            a.getTransformation(now + a.computeDurationHint() + 1, t);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) finishAnimations(group.getChildAt(i));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The key bytes the scanner's key "QR_SIGNING_KEY_PLACEHOLDER" becomes when read as hex, as
     * HmacVerifier reads it: each pair is 16 * hi + lo with Character.digit's -1 for a non-hex
     * letter, kept in a byte (QR -> 0xEF, EY -> 0xDF, LA -> 0xFA, CE -> 0xCE, LD -> 0xFD).
     */
    static final byte[] SCANNER_KEY = {(byte) 0xEF, (byte) 0xEF, (byte) 0xEF, (byte) 0xEF, (byte) 0xEF,
            (byte) 0xEF, (byte) 0xDF, (byte) 0xEF, (byte) 0xFA, (byte) 0xCE, (byte) 0xEF, (byte) 0xFD, (byte) 0xDF};

    /** TYPE|VERSION|CHECK|BODY, CHECK being the first 4 bytes of HMAC-SHA256("|" + BODY) in upper-case hex. */
    static String qr(String typeAndVersion, String body, byte[] key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        byte[] h = mac.doFinal(("|" + body).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return typeAndVersion + "|" + String.format("%02X%02X%02X%02X", h[0], h[1], h[2], h[3]) + "|" + body;
    }

    static String qr(String typeAndVersion, String body) throws Exception {
        return qr(typeAndVersion, body, SCANNER_KEY);
    }
}
