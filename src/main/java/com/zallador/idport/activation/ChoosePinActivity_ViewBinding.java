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

/**
 * Binds ChoosePinActivity's view fields through ButterKnife. The superclass binding handles the
 * fields declared in BaseCustomKeyboardActivity.
 */
public final class ChoosePinActivity_ViewBinding extends BaseCustomKeyboardActivity_ViewBinding {
  private ChoosePinActivity target;

  public ChoosePinActivity_ViewBinding(ChoosePinActivity target) {
    // Uses the window's decor view as the lookup root, so views anywhere in the activity's layout
    // can be found.
    this(target, target.getWindow().getDecorView());
  }

  public ChoosePinActivity_ViewBinding(ChoosePinActivity target, View source) {
    // The base binding runs first, so inherited fields are set before this class binds its own.
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type; the quoted field
    // name appears in that exception message.
    target.constraintRootView = Utils.findRequiredViewAsType(source, 2131361975, "field 'constraintRootView'", ConstraintLayout.class);
    target.switcherTitle = Utils.findRequiredViewAsType(source, 2131362377, "field 'switcherTitle'", TextSwitcher.class);
    target.switcherSubTitle = Utils.findRequiredViewAsType(source, 2131362376, "field 'switcherSubTitle'", TextSwitcher.class);
    target.pinInput = Utils.findRequiredViewAsType(source, 2131362272, "field 'pinInput'", PinInputView.class);
    target.linearProgress = Utils.findRequiredViewAsType(source, 2131362148, "field 'linearProgress'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, 2131362276, "field 'progressBar'", ProgressBar.class);
    target.txtProgressText = Utils.findRequiredViewAsType(source, 2131362476, "field 'txtProgressText'", TextView.class);
    target.imgChoosePinIllu = Utils.findRequiredViewAsType(source, 2131362100, "field 'imgChoosePinIllu'", ImageView.class);
    target.relativePinContainer = Utils.findRequiredViewAsType(source, 2131362293, "field 'relativePinContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ChoosePinActivity target = this.target;
    // A second unbind throws. The target is cleared before the fields, so the check catches every
    // repeat call.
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

    // Base fields are released only after this class's own fields.
    super.unbind();
  }
}
