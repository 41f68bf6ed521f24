/*
 * Looks up the views of ChoosePinActivity in its layout, stores them in the activity's fields, and
 * sets those fields back to null on unbind. The parent binding is created first, so its views are
 * bound before these; unbind clears this class's fields first and calls the parent last, which
 * reverses that order.
 */
package com.zallador.idport.activation;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.Utils;

import com.zallador.idport.base.BaseCustomKeyboardActivity_ViewBinding;
import com.zallador.pininput.PinInputView;
import com.zallador.idport.R;

public final class ChoosePinActivity_ViewBinding extends BaseCustomKeyboardActivity_ViewBinding {
  /**
   * The activity whose fields are filled; unbind sets it to null so that a second unbind can be
   * detected.
   */
  private ChoosePinActivity target;

  public ChoosePinActivity_ViewBinding(ChoosePinActivity target) {
    // Uses the window's decor view as the search root, so every id has to be somewhere in the
    // activity's inflated hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  public ChoosePinActivity_ViewBinding(ChoosePinActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has
    // another type, so a layout change fails here rather than as a later null pointer.
    target.constraintRootView = Utils.findRequiredViewAsType(source, R.id.constraintRootView, "field 'constraintRootView'", ConstraintLayout.class);
    target.switcherTitle = Utils.findRequiredViewAsType(source, R.id.switcher_title, "field 'switcherTitle'", TextSwitcher.class);
    target.switcherSubTitle = Utils.findRequiredViewAsType(source, R.id.switcher_subtitle, "field 'switcherSubTitle'", TextSwitcher.class);
    target.pinInput = Utils.findRequiredViewAsType(source, R.id.pinInput, "field 'pinInput'", PinInputView.class);
    target.linearProgress = Utils.findRequiredViewAsType(source, R.id.linearProgress, "field 'linearProgress'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.txtProgressText = Utils.findRequiredViewAsType(source, R.id.txtProgressText, "field 'txtProgressText'", TextView.class);
    target.imgChoosePinIllu = Utils.findRequiredViewAsType(source, R.id.img_choose_pin, "field 'imgChoosePinIllu'", ImageView.class);
    target.relativePinContainer = Utils.findRequiredViewAsType(source, R.id.relativePinContainer, "field 'relativePinContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ChoosePinActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.constraintRootView = null;
    target.switcherTitle = null;
    target.switcherSubTitle = null;
    target.pinInput = null;
    target.linearProgress = null;
    target.progressBar = null;
    target.txtProgressText = null;
    target.imgChoosePinIllu = null;
    target.relativePinContainer = null;

    super.unbind();
  }
}
