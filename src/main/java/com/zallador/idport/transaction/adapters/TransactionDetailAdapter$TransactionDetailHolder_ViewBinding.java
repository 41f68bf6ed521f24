/*
 * Holds the two text views of a transaction detail row, looks them up in the row view when
 * constructed, and clears them again on unbind.
 */
package com.zallador.idport.transaction.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallador.idport.R;

public class TransactionDetailAdapter$TransactionDetailHolder_ViewBinding implements Unbinder {
  private TransactionDetailAdapter.TransactionDetailHolder target;

  @UiThread
  public TransactionDetailAdapter$TransactionDetailHolder_ViewBinding(
      TransactionDetailAdapter.TransactionDetailHolder target, View source) {
    this.target = target;

    target.txtLabel = Utils.findRequiredViewAsType(source, R.id.txtLabel, "field 'txtLabel'", TextView.class);
    target.txtValue = Utils.findRequiredViewAsType(source, R.id.txtValue, "field 'txtValue'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TransactionDetailAdapter.TransactionDetailHolder target = this.target;
    // The target is nulled before the fields, so a second unbind finds null here and throws
    // instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtLabel = null;
    target.txtValue = null;
  }
}
