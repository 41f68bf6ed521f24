/*
 * Binds and clears the keyboard field of BaseCustomKeyboardActivity. The constructor looks the
 * view up by id and stores it in the activity, and unbind nulls it along with this binder's
 * activity reference.
 */
package com.zallador.idport.base;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallador.idport.R;
import com.zallador.numerickeyboard.CustomKeyboard;

public class BaseCustomKeyboardActivity_ViewBinding implements Unbinder {
  private BaseCustomKeyboardActivity activity;

  public BaseCustomKeyboardActivity_ViewBinding(BaseCustomKeyboardActivity activity) {
    // Without an explicit root, views are searched from the window's decor view.
    this(activity, activity.getWindow().getDecorView());
  }

  public BaseCustomKeyboardActivity_ViewBinding(BaseCustomKeyboardActivity activity, View source) {
    this.activity = activity;

    activity.customKeyboard = Utils.findRequiredViewAsType(source, R.id.custom_keyboard, "field 'customKeyboard'", CustomKeyboard.class);
  }

  @Override
  public void unbind() {
    BaseCustomKeyboardActivity target = this.activity;
    // Clearing the stored activity first makes a second unbind fail here instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.customKeyboard = null;
  }
}
