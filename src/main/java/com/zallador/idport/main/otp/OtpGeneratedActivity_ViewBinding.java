/*
 * Wires OtpGeneratedActivity's annotated fields to views in its layout and connects the OK button
 * to onFabClicked, then undoes all of it in unbind. The one-argument constructor searches the
 * window's decor view, so setContentView must have run first.
 */
package com.zallador.idport.main.otp;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallador.idport.R;

public class OtpGeneratedActivity_ViewBinding implements Unbinder {
  private OtpGeneratedActivity target;

  private View btnOKView;

  @UiThread
  public OtpGeneratedActivity_ViewBinding(OtpGeneratedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OtpGeneratedActivity_ViewBinding(final OtpGeneratedActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type, naming the field in
    // the message.
    target.constraintRootView = Utils.findRequiredViewAsType(source, R.id.constraintRootView, "field 'constraintRootView'", ConstraintLayout.class);
    target.txtOTP = Utils.findRequiredViewAsType(source, R.id.txtOTP, "field 'txtOTP'", TextView.class);
    target.txtText = Utils.findRequiredViewAsType(source, R.id.txtText, "field 'txtText'", TextView.class);
    target.imgLightbulb = Utils.findRequiredViewAsType(source, R.id.imgLightbulb, "field 'imgLightbulb'", ImageView.class);
    target.txtGenerating = Utils.findRequiredViewAsType(source, R.id.txtGenerating, "field 'txtGenerating'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnOK, "field 'btnOK' and method 'onFabClicked'");
    target.btnOK = Utils.castView(view, R.id.btnOK, "field 'btnOK'", Button.class);
    // Kept so unbind can detach the listener once the target's fields are cleared.
    btnOKView = view;
    // ButterKnife's debouncing listener filters rapid repeats before onFabClicked applies its own
    // 800 ms check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFabClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OtpGeneratedActivity target = this.target;
    // A second unbind fails instead of passing silently, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.constraintRootView = null;
    target.txtOTP = null;
    target.txtText = null;
    target.imgLightbulb = null;
    target.txtGenerating = null;
    target.btnOK = null;

    btnOKView.setOnClickListener(null);
    btnOKView = null;
  }
}
