/*
 * Binds the five views of HelpDetailActivity to its fields by id and clears them again on unbind.
 * The one-argument constructor searches the window's decor view, and findRequiredViewAsType
 * throws, naming the field, when a view is missing or of another type.
 */
package com.zallador.idport.main.help;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.zallador.idport.R;

public class HelpDetailActivity_ViewBinding implements Unbinder {
    private HelpDetailActivity target;

    public HelpDetailActivity_ViewBinding(HelpDetailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public HelpDetailActivity_ViewBinding(HelpDetailActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
        target.txtContent = Utils.findRequiredViewAsType(source, R.id.txtContent, "field 'txtContent'", TextView.class);
        target.relativeHeader = Utils.findRequiredViewAsType(source, R.id.relativeHeader, "field 'relativeHeader'", RelativeLayout.class);
        target.constraintRootView = Utils.findRequiredViewAsType(source, R.id.constraintRootView, "field 'constraintRootView'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {
        HelpDetailActivity target = this.target;
        // unbind works once: target is cleared first, so a second call throws instead of clearing
        // the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to its views.
        target.toolbar = null;
        target.txtTitle = null;
        target.txtContent = null;
        target.relativeHeader = null;
        target.constraintRootView = null;
    }
}
