/*
 * Binds the toolbar, list and root layout of HelpListActivity to its fields and clears them on
 * unbind. The one-argument constructor searches the window's decor view, and a missing or wrongly
 * typed view throws with the field name.
 */
package com.zallador.idport.main.help;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.zallador.idport.R;

public class HelpListActivity_ViewBinding implements Unbinder {
    private HelpListActivity target;

    public HelpListActivity_ViewBinding(HelpListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public HelpListActivity_ViewBinding(HelpListActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.recyclerViewHelpItems = Utils.findRequiredViewAsType(source, R.id.recyclerViewHelpItems, "field 'recyclerViewHelpItems'", RecyclerView.class);
        target.constraintRootView = Utils.findRequiredViewAsType(source, R.id.constraintRootView, "field 'constraintRootView'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {
        HelpListActivity target = this.target;
        // target is nulled before the fields, so calling unbind again throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields drops the activity's references to the bound views.
        target.toolbar = null;
        target.recyclerViewHelpItems = null;
        target.constraintRootView = null;
    }
}
