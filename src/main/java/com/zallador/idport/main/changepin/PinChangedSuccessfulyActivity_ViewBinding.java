/*
 * Binds PinChangedSuccessfulyActivity's fields and its OK button click without a base binding, and
 * undoes both on unbind. The button view is kept in btnOKView because unbind must remove the click
 * listener after the activity's own field is cleared.
 */
package com.zallador.idport.main.changepin;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallador.idport.R;

public class PinChangedSuccessfulyActivity_ViewBinding implements Unbinder {
  private PinChangedSuccessfulyActivity target;

  private View btnOKView;

  public PinChangedSuccessfulyActivity_ViewBinding(PinChangedSuccessfulyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PinChangedSuccessfulyActivity_ViewBinding(final PinChangedSuccessfulyActivity target,
      View source) {
    this.target = target;

    View view;
    // The lookup string names both the field and the handler, so a missing button is reported
    // against both at bind time.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOK' and method 'onButtonClicked'");
    target.btnOK = Utils.castView(view, R.id.btn_ok, "field 'btnOK'", Button.class);
    btnOKView = view;
    // ButterKnife's DebouncingOnClickListener filters repeated clicks before onButtonClicked,
    // which then applies its own 800 ms check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onButtonClicked();
      }
    });
    target.constraintRootView = Utils.findRequiredViewAsType(source, R.id.constraint_root_view, "field 'constraintRootView'", ConstraintLayout.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
    target.txtText = Utils.findRequiredViewAsType(source, R.id.txt_text, "field 'txtText'", TextView.class);
    target.imgMainImage = Utils.findRequiredViewAsType(source, R.id.imgMainImage, "field 'imgMainImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    PinChangedSuccessfulyActivity target = this.target;
    // A second unbind throws, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnOK = null;
    target.constraintRootView = null;
    target.txtTitle = null;
    target.txtText = null;
    target.imgMainImage = null;

    // Detaching the listener drops the anonymous listener's hold on the activity.
    btnOKView.setOnClickListener(null);
    btnOKView = null;
  }
}
