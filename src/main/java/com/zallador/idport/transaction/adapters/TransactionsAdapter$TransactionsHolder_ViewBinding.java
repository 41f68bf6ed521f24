/*
 * Holds the seven views of a transaction queue row, looks them up in the row view when
 * constructed, and clears them on unbind. The root layout, logo image and text views are cast to
 * their declared types. The separator is kept as a plain View.
 */
package com.zallador.idport.transaction.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallador.idport.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class TransactionsAdapter$TransactionsHolder_ViewBinding implements Unbinder {
  private TransactionsAdapter.TransactionsHolder target;

  @UiThread
  public TransactionsAdapter$TransactionsHolder_ViewBinding(
      TransactionsAdapter.TransactionsHolder target, View source) {
    this.target = target;

    // The quoted field name is only the label used in the error raised when the id is absent from
    // the row layout.
    target.constraintRootView = Utils.findRequiredViewAsType(source, R.id.constraintRootView, "field 'constraintRootView'", ConstraintLayout.class);
    target.roundedImageView = Utils.findRequiredViewAsType(source, R.id.roundedImageView, "field 'roundedImageView'", SimpleDraweeView.class);
    target.txtFailureInformation = Utils.findRequiredViewAsType(source, R.id.txtFailureInformation, "field 'txtFailureInformation'", TextView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    target.txtDescription = Utils.findRequiredViewAsType(source, R.id.txtDescription, "field 'txtDescription'", TextView.class);
    target.txtValidity = Utils.findRequiredViewAsType(source, R.id.txtValidity, "field 'txtValidity'", TextView.class);
    // The separator only needs a background colour, so it is found without a type cast.
    target.viewTransactionSeparator = Utils.findRequiredView(source, R.id.viewTransactionSeparator, "field 'viewTransactionSeparator'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TransactionsAdapter.TransactionsHolder target = this.target;
    // unbind can run only once: the target is cleared first, so a repeated call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.constraintRootView = null;
    target.roundedImageView = null;
    target.txtFailureInformation = null;
    target.txtTitle = null;
    target.txtDescription = null;
    target.txtValidity = null;
    target.viewTransactionSeparator = null;
  }
}
