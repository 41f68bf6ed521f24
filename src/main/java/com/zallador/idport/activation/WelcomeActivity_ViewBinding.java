/*
 * ButterKnife binding for WelcomeActivity. The constructor looks up each required view in the
 * source view, stores it in the activity's fields and wires the two buttons to its click methods.
 * unbind reverses this once by clearing the fields and listeners, and a second call throws.
 */
package com.zallador.idport.activation;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallador.idport.R;

public final class WelcomeActivity_ViewBinding implements Unbinder {
    private WelcomeActivity target;

    private View qrCodeButton;
    private View manualButton;

    public WelcomeActivity_ViewBinding(WelcomeActivity target) {
        // With no source view given, lookups run against the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public WelcomeActivity_ViewBinding(WelcomeActivity target, View source) {
        this.target = target;

        // Each lookup throws with the field named in its message if the view is missing or of
        // another type.
        target.constraintRootView = Utils.findRequiredViewAsType(source, R.id.constraint_root_view, "field 'constraintRootView'", ConstraintLayout.class);
        target.imgLogo = Utils.findRequiredViewAsType(source, R.id.img_logo, "field 'imgLogo'", ImageView.class);
        target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
        target.txtFooter = Utils.findRequiredViewAsType(source, R.id.txt_footer, "field 'txtFooter'", TextView.class);

        View view;

        view = Utils.findRequiredView(source, R.id.btn_activate_with_qrcode, "field 'btnActivateWithQRCode' and method 'activateWithQRCode'");
        target.btnActivateWithQRCode = Utils.castView(view, R.id.btn_activate_with_qrcode, "field 'btnActivateWithQRCode'", Button.class);
        // The raw view is kept so unbind can remove its listener.
        qrCodeButton = view;
        // ButterKnife's debouncing listener sits in front of the activity's own 800 ms click
        // check.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.activateWithQRCode();
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_activate_manually, "field 'btnActivateManually' and method 'activateManually'");
        target.btnActivateManually = Utils.castView(view, R.id.btn_activate_manually, "field 'btnActivateManually'", Button.class);
        manualButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.activateManually();
            }
        });
    }

    @Override
    public void unbind() {
        WelcomeActivity target = this.target;
        // A null target marks the binding as already undone.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.constraintRootView = null;
        target.imgLogo = null;
        target.txtTitle = null;
        target.txtFooter = null;
        target.btnActivateWithQRCode = null;
        target.btnActivateManually = null;

        // Removing the listeners drops the anonymous classes that reach the activity through
        // target.
        qrCodeButton.setOnClickListener(null);
        qrCodeButton = null;
        manualButton.setOnClickListener(null);
        manualButton = null;
    }
}
