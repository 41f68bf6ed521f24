/*
 * Fills and clears the keyboard field of BaseKeyboardDialogFragment. It has only the constructor
 * that takes the root view to search, so the caller must pass that view.
 */
package com.zallador.idport.base;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallador.idport.R;
import com.zallador.numerickeyboard.CustomKeyboard;

public class BaseKeyboardDialogFragment_ViewBinding implements Unbinder {
  private BaseKeyboardDialogFragment fragment;

  public BaseKeyboardDialogFragment_ViewBinding(BaseKeyboardDialogFragment fragment, View source) {
    this.fragment = fragment;

    fragment.customKeyboard = Utils.findRequiredViewAsType(source, R.id.custom_keyboard, "field 'customKeyboard'", CustomKeyboard.class);
  }

  @Override
  public void unbind() {
    BaseKeyboardDialogFragment target = this.fragment;
    // A second unbind throws, because the first one clears the fragment reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    target.customKeyboard = null;
  }
}
