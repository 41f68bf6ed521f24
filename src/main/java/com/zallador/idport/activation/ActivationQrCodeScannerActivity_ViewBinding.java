/*
 * Binds ActivationQrCodeScannerActivity's views. The constructor finds the scanner view, the
 * wrong-code text and the manual-entry button by id in the given root (the window's decor view by
 * default), assigns them to the activity's fields and wires the button to onEnterManullyClicked.
 * unbind reverses this and may run only once.
 */
package com.zallador.idport.activation;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallador.idport.ui.common.FullScreenZXingScannerView;
import com.zallador.idport.R;

public final class ActivationQrCodeScannerActivity_ViewBinding implements Unbinder {
    private ActivationQrCodeScannerActivity target;

    private View viewEnterManually;

    public ActivationQrCodeScannerActivity_ViewBinding(ActivationQrCodeScannerActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ActivationQrCodeScannerActivity_ViewBinding(final ActivationQrCodeScannerActivity target, View source) {
        this.target = target;

        View view;
        target.zxingScannerView = Utils.findRequiredViewAsType(source, R.id.zxingScannerView, "field 'zxingScannerView'", FullScreenZXingScannerView.class);
        target.txtWrongQrCode = Utils.findRequiredViewAsType(source, R.id.txt_wrongQrCode, "field 'txtWrongQrCode'", TextView.class);
        // The description names both the field and the method, and it appears in the exception
        // thrown when the id is missing from the layout.
        view = Utils.findRequiredView(source, R.id.btnEnterManually, "field 'btnEnterManually' and method 'onEnterManullyClicked'");
        target.btnEnterManually = Utils.castView(view, R.id.btnEnterManually, "field 'btnEnterManually'", Button.class);
        viewEnterManually = view;
        // DebouncingOnClickListener drops rapid repeat taps before they reach the activity, which
        // also runs its own 800 ms check.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEnterManullyClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ActivationQrCodeScannerActivity target = this.target;
        // A second unbind finds target null and throws, so the bindings are cleared exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.zxingScannerView = null;
        target.txtWrongQrCode = null;
        target.btnEnterManually = null;

        viewEnterManually.setOnClickListener(null);
        viewEnterManually = null;
    }
}
