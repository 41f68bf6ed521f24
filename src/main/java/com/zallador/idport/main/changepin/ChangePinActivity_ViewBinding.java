/*
 * Connects ChangePinActivity's annotated fields to the views in its layout and clears them again
 * on unbind. The base binding runs first in super, so the base class's bindings are done before
 * these eight fields are set.
 */
package com.zallador.idport.main.changepin;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.Utils;

import com.zallador.idport.R;
import com.zallador.idport.base.BaseCustomKeyboardActivity_ViewBinding;
import com.zallador.pininput.PinInputView;

public final class ChangePinActivity_ViewBinding extends BaseCustomKeyboardActivity_ViewBinding {
  private ChangePinActivity target;

  public ChangePinActivity_ViewBinding(ChangePinActivity target) {
    // Without an explicit root, views are searched in the window's decor view, so setContentView
    // must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public ChangePinActivity_ViewBinding(ChangePinActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has
    // another type, so a layout change surfaces at bind time.
    target.switcherTitle = Utils.findRequiredViewAsType(source, R.id.switcher_title, "field 'switcherTitle'", TextSwitcher.class);
    target.txtSubtitle = Utils.findRequiredViewAsType(source, R.id.txt_subtitle, "field 'txtSubtitle'", TextView.class);
    target.pinInput = Utils.findRequiredViewAsType(source, R.id.pinInput, "field 'pinInput'", PinInputView.class);
    target.linearProgress = Utils.findRequiredViewAsType(source, R.id.linear_progress, "field 'linearProgress'", LinearLayout.class);
    target.constraintRootView = Utils.findRequiredViewAsType(source, R.id.constraint_root_view, "field 'constraintRootView'", ConstraintLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.imgChangePinMainIllu = Utils.findRequiredViewAsType(source, R.id.img_change_pin_main_illu, "field 'imgChangePinMainIllu'", ImageView.class);
    target.relativePinContainer = Utils.findRequiredViewAsType(source, R.id.relative_pin_container, "field 'relativePinContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ChangePinActivity target = this.target;
    // Unbinding twice throws, because target is cleared on the first call and a second call hits
    // this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to its views. The base fields are
    // cleared afterwards, in super.unbind.
    target.switcherTitle = null;
    target.txtSubtitle = null;
    target.pinInput = null;
    target.linearProgress = null;
    target.constraintRootView = null;
    target.progressBar = null;
    target.imgChangePinMainIllu = null;
    target.relativePinContainer = null;

    super.unbind();
  }
}
