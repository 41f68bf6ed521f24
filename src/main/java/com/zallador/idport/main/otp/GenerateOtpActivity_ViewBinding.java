/*
 * Binds the seven views GenerateOtpActivity declares on top of the ones its base class binds, and
 * clears them on unbind. The one-argument constructor searches the window's decor view, and a
 * missing or wrongly typed view throws with the field name.
 */
package com.zallador.idport.main.otp;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.Utils;

import com.zallador.idport.base.BaseCustomKeyboardActivity_ViewBinding;
import com.zallador.pininput.PinInputView;
import com.zallador.idport.R;

public class GenerateOtpActivity_ViewBinding extends BaseCustomKeyboardActivity_ViewBinding {
    private GenerateOtpActivity target;

    public GenerateOtpActivity_ViewBinding(GenerateOtpActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public GenerateOtpActivity_ViewBinding(GenerateOtpActivity target, View source) {
        // The base binding runs first with the same source, so base-class views are set before
        // these.
        super(target, source);

        // Its own target reference, used by unbind below.
        this.target = target;

        target.imgTimer = Utils.findRequiredViewAsType(source, R.id.imgTimer, "field 'imgTimer'", ImageView.class);
        target.txtText = Utils.findRequiredViewAsType(source, R.id.txtText, "field 'txtText'", TextView.class);
        target.pinInput = Utils.findRequiredViewAsType(source, R.id.pinInput, "field 'pinInput'", PinInputView.class);
        target.linearProgress = Utils.findRequiredViewAsType(source, R.id.linearProgress, "field 'linearProgress'", LinearLayout.class);
        target.constraintRootView = Utils.findRequiredViewAsType(source, R.id.constraintRootView, "field 'constraintRootView'", ConstraintLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.relativePinContainer = Utils.findRequiredViewAsType(source, R.id.relativePinContainer, "field 'relativePinContainer'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        GenerateOtpActivity target = this.target;
        // A second unbind throws here, before super.unbind is reached.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgTimer = null;
        target.txtText = null;
        target.pinInput = null;
        target.linearProgress = null;
        target.constraintRootView = null;
        target.progressBar = null;
        target.relativePinContainer = null;

        // The base class is unbound last, after this class's fields are cleared.
        super.unbind();
    }
}
