/*
 * Fills and clears the six view fields of BaseErrorActivity. The constructor looks each id up
 * under the given root and assigns it straight into the activity's fields, and unbind nulls them
 * again and drops the activity reference.
 */
package com.zallador.idport.base;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallador.idport.R;

public class BaseErrorActivity_ViewBinding implements Unbinder {
  private BaseErrorActivity activity;

  public BaseErrorActivity_ViewBinding(BaseErrorActivity activity) {
    // Uses the window's decor view as the search root when none is given.
    this(activity, activity.getWindow().getDecorView());
  }

  public BaseErrorActivity_ViewBinding(BaseErrorActivity activity, View source) {
    this.activity = activity;

    // Each lookup throws if the id is missing or the view has another type, so the activity layout
    // must contain all six.
    activity.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
    activity.txtDescription = Utils.findRequiredViewAsType(source, R.id.txt_description, "field 'txtDescription'", TextView.class);
    activity.btnButtonTop = Utils.findRequiredViewAsType(source, R.id.btn_top, "field 'btnButtonTop'", Button.class);
    activity.btnButtonBottom = Utils.findRequiredViewAsType(source, R.id.btn_bottom, "field 'btnButtonBottom'", Button.class);
    activity.coordinatorRootView = Utils.findRequiredViewAsType(source, R.id.coordinator_rootView, "field 'coordinatorRootView'", CoordinatorLayout.class);
    activity.imgMainImage = Utils.findRequiredViewAsType(source, R.id.img_main_image, "field 'imgMainImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    BaseErrorActivity target = this.activity;
    // Clearing the activity reference first makes any later unbind call throw instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.txtTitle = null;
    target.txtDescription = null;
    target.btnButtonTop = null;
    target.btnButtonBottom = null;
    target.coordinatorRootView = null;
    target.imgMainImage = null;
  }
}
