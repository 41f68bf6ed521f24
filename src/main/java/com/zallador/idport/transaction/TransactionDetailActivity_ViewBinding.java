/*
 * Binds the transaction detail screen's views into the activity's fields on top of the base
 * keyboard binding. These are the details list, the collapsing header parts, the PIN input, error
 * and progress views, and the reject and approve buttons. Clicks on reject and approve are routed
 * to rejectTransaction and approveTransaction. The constructor runs the base binding first, and
 * unbind clears this class's fields and listeners before calling the base unbind, so the two
 * happen in reverse order.
 */
package com.zallador.idport.transaction;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallador.idport.R;
import com.zallador.idport.base.BaseCustomKeyboardActivity_ViewBinding;
import com.zallador.pininput.PinInputView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class TransactionDetailActivity_ViewBinding extends BaseCustomKeyboardActivity_ViewBinding {
  private TransactionDetailActivity target;

  /**
   * Kept only so unbind can remove the click listeners from the same view objects.
   */
  private View viewBtnReject;

  private View viewBtnApprove;

  public TransactionDetailActivity_ViewBinding(TransactionDetailActivity target) {
    // With no explicit root, the window's decor view is searched, which covers the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public TransactionDetailActivity_ViewBinding(final TransactionDetailActivity target,
      View source) {
    // The base binding runs first, so the fields it fills are ready before this class binds its
    // own.
    super(target, source);

    // Stored so unbind can reach the activity and can detect a second call.
    this.target = target;

    View view;
    // Each required lookup throws if its id is missing or the view has the wrong type, so a layout
    // missing any of these views fails at bind time and not on first use.
    target.recyclerTransactionDetail = Utils.findRequiredViewAsType(source, R.id.details_list, "field 'recyclerTransactionDetail'", RecyclerView.class);
    target.constraintLayoutButtons = Utils.findRequiredViewAsType(source, R.id.constraintButtons, "field 'constraintLayoutButtons'", ConstraintLayout.class);
    target.constraintLayoutApprove = Utils.findRequiredViewAsType(source, R.id.constraintApproveParent, "field 'constraintLayoutApprove'", ConstraintLayout.class);
    target.coordinatorTransactionDetailRoot = Utils.findRequiredViewAsType(source, R.id.cl_transactionDetail_Root, "field 'coordinatorTransactionDetailRoot'", CoordinatorLayout.class);
    target.appBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBar'", AppBarLayout.class);
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsingToolbar, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.constraintHeader = Utils.findRequiredViewAsType(source, R.id.transaction_detail_header, "field 'constraintHeader'", ConstraintLayout.class);
    target.constraintFirstPart = Utils.findRequiredViewAsType(source, R.id.transaction_detail_header_firstPart, "field 'constraintFirstPart'", ConstraintLayout.class);
    target.imgHeaderLogo = Utils.findRequiredViewAsType(source, R.id.img_header_logo, "field 'imgHeaderLogo'", SimpleDraweeView.class);
    target.txtHeaderTitle = Utils.findRequiredViewAsType(source, R.id.txt_header_title, "field 'txtHeaderTitle'", TextView.class);
    target.txtHeaderSummary = Utils.findRequiredViewAsType(source, R.id.txt_header_summary, "field 'txtHeaderSummary'", TextView.class);
    target.txtHeaderDescription = Utils.findRequiredViewAsType(source, R.id.txt_header_description, "field 'txtHeaderDescription'", TextView.class);
    target.linearHeaderSummary2 = Utils.findRequiredViewAsType(source, R.id.linear_header_summary2, "field 'linearHeaderSummary2'", LinearLayout.class);
    target.txtHeaderSummary2Label = Utils.findRequiredViewAsType(source, R.id.txt_header_summary2_label, "field 'txtHeaderSummary2Label'", TextView.class);
    target.txtHeaderSummary2Value = Utils.findRequiredViewAsType(source, R.id.txt_header_summary2_value, "field 'txtHeaderSummary2Value'", TextView.class);
    target.txtHeaderSummary2Alias = Utils.findRequiredViewAsType(source, R.id.txt_header_summary2_alias, "field 'txtHeaderSummary2Alias'", TextView.class);
    target.pinInput = Utils.findRequiredViewAsType(source, R.id.transaction_pin, "field 'pinInput'", PinInputView.class);
    target.txtErrorText = Utils.findRequiredViewAsType(source, R.id.tv_error_text, "field 'txtErrorText'", TextView.class);
    target.linearProgress = Utils.findRequiredViewAsType(source, R.id.progress_linear, "field 'linearProgress'", LinearLayout.class);
    // Reject and approve each use one lookup for both the field and the click binding. The
    // description names the field and the method for error messages.
    view = Utils.findRequiredView(source, R.id.btnReject, "field 'btnReject' and method 'rejectTransaction'");
    target.btnReject = Utils.castView(view, R.id.btnReject, "field 'btnReject'", Button.class);
    viewBtnReject = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Runs behind ButterKnife's debouncing listener, not as a raw click.
        target.rejectTransaction();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnApprove, "field 'btnApprove' and method 'approveTransaction'");
    target.btnApprove = Utils.castView(view, R.id.btnApprove, "field 'btnApprove'", Button.class);
    viewBtnApprove = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Approve is bound the same way as reject, with its own debounced listener.
        target.approveTransaction();
      }
    });
    target.relativePinContainer = Utils.findRequiredViewAsType(source, R.id.transaction_pin_parent, "field 'relativePinContainer'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.txtCustomToolbarTitle = Utils.findRequiredViewAsType(source, R.id.txt_custom_toolbarTitle, "field 'txtCustomToolbarTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    TransactionDetailActivity target = this.target;
    // target is set to null below, so calling unbind a second time throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerTransactionDetail = null;
    target.constraintLayoutButtons = null;
    target.constraintLayoutApprove = null;
    target.coordinatorTransactionDetailRoot = null;
    target.appBar = null;
    target.collapsingToolbarLayout = null;
    target.constraintHeader = null;
    target.constraintFirstPart = null;
    target.imgHeaderLogo = null;
    target.txtHeaderTitle = null;
    target.txtHeaderSummary = null;
    target.txtHeaderDescription = null;
    target.linearHeaderSummary2 = null;
    target.txtHeaderSummary2Label = null;
    target.txtHeaderSummary2Value = null;
    target.txtHeaderSummary2Alias = null;
    target.pinInput = null;
    target.txtErrorText = null;
    target.linearProgress = null;
    target.btnReject = null;
    target.btnApprove = null;
    target.relativePinContainer = null;
    target.progressBar = null;
    target.txtCustomToolbarTitle = null;

    // Listeners are removed through the stored views, because the button fields on the activity
    // were just nulled.
    viewBtnReject.setOnClickListener(null);
    viewBtnReject = null;
    viewBtnApprove.setOnClickListener(null);
    viewBtnApprove = null;

    // The base unbind runs last, the reverse of the constructor, where the base binding ran first.
    super.unbind();
  }
}
