/*
 * A frame layout that keeps its descendants hidden from accessibility services until an observed
 * monitor reports true. Every constructor calls initAccessibility, which starts the view hidden
 * and obtains the monitor. Attaching to a window subscribes the view as an observer, and detaching
 * unsubscribes it. Notifications are applied on the UI thread through the hosting Activity.
 */
package com.zallador.talsec_security.security.api;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;

import java.util.Observable;
import java.util.Observer;

import app.accessibility.AccessibilityMonitor;
import app.textcodec.TextDecoder;

public class TalsecView extends FrameLayout implements Observer {

    /**
     * Assigned in initAccessibility, which every constructor calls, so the attach and detach hooks
     * can use it.
     */
    public AccessibilityMonitor securityModule;

    public TalsecView(Context context) {
        super(context);
        initAccessibility();
    }

    public TalsecView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAccessibility();
    }

    public TalsecView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAccessibility();
    }

    public final void initAccessibility() {
        AccessibilityManager accessibilityManager = (AccessibilityManager) getContext()
            .getSystemService(TextDecoder.decode("38F0A6EC40B3CFB71AE25019CD"));
        // Starts hidden, so descendants are not exposed before the first notification arrives.
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        securityModule = AccessibilityMonitor.getInstance(accessibilityManager, getContext());
    }

    @Override
    public void onAttachedToWindow() {
        securityModule.addObserver(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        securityModule.removeObserver(this);
        super.onDetachedFromWindow();
    }

    /**
     * Requires the view's context to be an Activity, because the cast below runs on every
     * notification.
     */
    @Override
    public void update(Observable o, Object arg) {
        ((Activity) getContext()).runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    // Non-Boolean arguments are ignored; true restores normal accessibility and
                    // false hides descendants again.
                    if (arg instanceof Boolean) {
                        boolean on = (boolean) arg;
                        if (on) {
                            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                        } else {
                            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                        }
                    }
                }
            }
        );
    }
}
