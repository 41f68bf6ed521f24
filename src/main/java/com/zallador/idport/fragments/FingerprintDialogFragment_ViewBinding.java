/*
 * Binds the fingerprint dialog's own views on top of the bindings made by
 * BaseKeyboardDialogFragment_ViewBinding. The constructor calls super first, then fills each of
 * the fragment's view fields from the inflated layout. unbind clears those fields and then hands
 * over to super.unbind for the base bindings.
 */
package com.zallador.idport.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.Utils;

import com.zallador.idport.R;
import com.zallador.idport.base.BaseKeyboardDialogFragment_ViewBinding;
import com.zallador.pininput.PinInputView;

public class FingerprintDialogFragment_ViewBinding extends BaseKeyboardDialogFragment_ViewBinding {
  private FingerprintDialogFragment target;

  public FingerprintDialogFragment_ViewBinding(FingerprintDialogFragment target, View source) {
    super(target, source);

    this.target = target;

    target.pinInput = Utils.findRequiredViewAsType(source, R.id.pinInput, "field 'pinInput'", PinInputView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    target.txtProgressText = Utils.findRequiredViewAsType(source, R.id.txtProgressText, "field 'txtProgressText'", TextView.class);
    target.linearProgress = Utils.findRequiredViewAsType(source, R.id.linearProgress, "field 'linearProgress'", LinearLayout.class);
    // Looked up without a type check because the field is a plain View.
    target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.constraintRootView = Utils.findRequiredViewAsType(source, R.id.constraintRootView, "field 'constraintRootView'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    FingerprintDialogFragment target = this.target;
    // A repeated unbind fails here, before super.unbind is reached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pinInput = null;
    target.txtTitle = null;
    target.txtProgressText = null;
    target.linearProgress = null;
    target.view = null;
    target.progressBar = null;
    target.constraintRootView = null;

    // Runs last, after this class's fields are cleared, so bindings are released in the reverse
    // order of their creation.
    super.unbind();
  }
}
