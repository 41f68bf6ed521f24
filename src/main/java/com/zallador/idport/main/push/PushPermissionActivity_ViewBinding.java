/*
 * Binds PushPermissionActivity's five annotated view fields to its layout and clears them in
 * unbind; no click handler is bound here, as the activity sets its Continue listener itself in
 * onCreate.
 */
package com.zallador.idport.main.push;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallador.idport.R;

public class PushPermissionActivity_ViewBinding implements Unbinder {
  private PushPermissionActivity target;

  @UiThread
  public PushPermissionActivity_ViewBinding(PushPermissionActivity target) {
    // Looks views up under the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PushPermissionActivity_ViewBinding(PushPermissionActivity target, View source) {
    this.target = target;

    // Each call throws if its id is absent from the layout or the view has a different type.
    target.btnContinue = Utils.findRequiredViewAsType(source, R.id.btnContinue, "field 'btnContinue'", Button.class);
    target.constraintRootView = Utils.findRequiredViewAsType(source, R.id.constraintRootView, "field 'constraintRootView'", ConstraintLayout.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    target.txtText = Utils.findRequiredViewAsType(source, R.id.txtText, "field 'txtText'", TextView.class);
    target.imgMainImage = Utils.findRequiredViewAsType(source, R.id.imgMainImage, "field 'imgMainImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PushPermissionActivity target = this.target;
    // Calling unbind twice throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnContinue = null;
    target.constraintRootView = null;
    target.txtTitle = null;
    target.txtText = null;
    target.imgMainImage = null;
  }
}
