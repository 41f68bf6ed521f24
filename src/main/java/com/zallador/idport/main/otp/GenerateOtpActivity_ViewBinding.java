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

public class GenerateOtpActivity_ViewBinding extends BaseCustomKeyboardActivity_ViewBinding {
    private GenerateOtpActivity target;

    public GenerateOtpActivity_ViewBinding(GenerateOtpActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public GenerateOtpActivity_ViewBinding(GenerateOtpActivity target, View source) {
        // The base binding runs first with the same source and binds its own views.
        super(target, source);

        // This class keeps its own target reference, separate from the one held by the base
        // binding.
        this.target = target;

        // All seven views are required. A missing id or a wrong type throws and aborts binding.
        target.imgTimer = Utils.findRequiredViewAsType(source, 2131362121, "field 'imgTimer'", ImageView.class);
        target.txtText = Utils.findRequiredViewAsType(source, 2131362481, "field 'txtText'", TextView.class);
        target.pinInput = Utils.findRequiredViewAsType(source, 2131362272, "field 'pinInput'", PinInputView.class);
        target.linearProgress = Utils.findRequiredViewAsType(source, 2131362148, "field 'linearProgress'", LinearLayout.class);
        target.constraintRootView = Utils.findRequiredViewAsType(source, 2131361975, "field 'constraintRootView'", ConstraintLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, 2131362276, "field 'progressBar'", ProgressBar.class);
        target.relativePinContainer = Utils.findRequiredViewAsType(source, 2131362293, "field 'relativePinContainer'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        GenerateOtpActivity target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgTimer = null;
        target.txtText = null;
        target.pinInput = null;
        target.linearProgress = null;
        target.constraintRootView = null;
        target.progressBar = null;
        target.relativePinContainer = null;

        // The base views are released after this class's fields, in reverse of the binding order.
        super.unbind();
    }
}
