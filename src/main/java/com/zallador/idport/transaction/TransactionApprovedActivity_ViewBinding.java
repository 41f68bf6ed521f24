/*
 * Binds the approved screen's root layout, title, text, image and OK button into the activity's
 * fields, and routes OK clicks to onButtonClicked. unbind reverses this: it clears the fields and
 * detaches the click listener. It can run only once per binding.
 */
package com.zallador.idport.transaction;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallador.idport.R;

public class TransactionApprovedActivity_ViewBinding implements Unbinder {
  private TransactionApprovedActivity target;

  private View viewBtnOK;

  public TransactionApprovedActivity_ViewBinding(TransactionApprovedActivity target) {
    // Uses the window's decor view as the root, so lookups search the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public TransactionApprovedActivity_ViewBinding(final TransactionApprovedActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or has another type, and the quoted field
    // name goes into the error message.
    target.constraintRootView = Utils.findRequiredViewAsType(source, R.id.cl_transaction_approved_root, "field 'constraintRootView'", ConstraintLayout.class);
    // One lookup serves both the field and the click binding, so the description names both.
    view = Utils.findRequiredView(source, R.id.btn_transaction_approved_ok, "field 'btnOK' and method 'onButtonClicked'");
    target.btnOK = Utils.castView(view, R.id.btn_transaction_approved_ok, "field 'btnOK'", Button.class);
    viewBtnOK = view;
    // ButterKnife's debouncing listener sits in front of onButtonClicked, which also runs its own
    // 800 ms check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonClicked();
      }
    });
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.tv_transactionApproved_Title, "field 'txtTitle'", TextView.class);
    target.txtText = Utils.findRequiredViewAsType(source, R.id.tv_transactionApproved_Text, "field 'txtText'", TextView.class);
    target.imgMainImage = Utils.findRequiredViewAsType(source, R.id.iv_transactionApproved_Image, "field 'imgMainImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    TransactionApprovedActivity target = this.target;
    // target is cleared on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.constraintRootView = null;
    target.btnOK = null;
    target.txtTitle = null;
    target.txtText = null;
    target.imgMainImage = null;

    // Detaching the listener stops the button from calling back into the activity after unbind.
    viewBtnOK.setOnClickListener(null);
    viewBtnOK = null;
  }
}
