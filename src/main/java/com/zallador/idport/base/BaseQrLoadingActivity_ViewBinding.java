/*
 * Fills and clears the four view fields of BaseQrLoadingActivity. The constructor finds each id
 * under a root view and writes it into the activity, and unbind nulls them along with the stored
 * activity.
 */
package com.zallador.idport.base;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallador.idport.R;
import com.airbnb.lottie.LottieAnimationView;

public class BaseQrLoadingActivity_ViewBinding implements Unbinder {
  private BaseQrLoadingActivity activity;

  public BaseQrLoadingActivity_ViewBinding(BaseQrLoadingActivity activity) {
    // The one-argument constructor searches from the window's decor view.
    this(activity, activity.getWindow().getDecorView());
  }

  public BaseQrLoadingActivity_ViewBinding(BaseQrLoadingActivity activity, View source) {
    this.activity = activity;

    // Each required lookup fails at binding time if the layout lacks the id or holds another view
    // type there.
    activity.txtValue = Utils.findRequiredViewAsType(source, R.id.txt_value, "field 'txtValue'", TextView.class);
    activity.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
    activity.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", LottieAnimationView.class);
    activity.constraintRootView = Utils.findRequiredViewAsType(source, R.id.constraint_rootView, "field 'constraintRootView'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    BaseQrLoadingActivity target = this.activity;
    // Unbinding twice throws, because the activity reference is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.txtValue = null;
    target.txtTitle = null;
    target.progressBar = null;
    target.constraintRootView = null;
  }
}
