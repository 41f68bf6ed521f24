/*
 * Binds EnterControlCodeActivity's annotated view fields and click handlers to the inflated
 * layout, and undoes that in unbind. The constructor first lets the base keyboard binding do its
 * part, then looks up each required view by id and wires the continue and show/hide buttons to
 * onFabClicked and onShowHideClicked. unbind releases things in reverse order: activity fields,
 * click listeners, then the base bindings.
 */
package com.zallador.idport.activation;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallador.idport.R;
import com.zallador.idport.base.BaseCustomKeyboardActivity_ViewBinding;
import com.zallador.sensitiveuserinputview.SensitiveUserInputView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class EnterControlCodeActivity_ViewBinding extends BaseCustomKeyboardActivity_ViewBinding {
    /**
     * Non-null between construction and unbind; unbind uses null as its already-cleared marker.
     */
    private EnterControlCodeActivity target;

    /**
     * Kept so unbind can detach the click listeners after the activity's own fields are nulled.
     */
    private View fabView;

    private View showHideView;

    /**
     * Binds against the window's decor view, so any view in the activity's layout can be found.
     */
    public EnterControlCodeActivity_ViewBinding(EnterControlCodeActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public EnterControlCodeActivity_ViewBinding(final EnterControlCodeActivity target, View source) {
        // Base class bindings are set up before this subclass's fields.
        super(target, source);

        this.target = target;

        // Each required lookup fails with an error naming the field if the layout lacks the id or
        // holds a view of another type.
        target.constraintRootView = Utils.findRequiredViewAsType(source, R.id.constraint_root_view, "field 'constraintRootView'", ConstraintLayout.class);
        target.switcherHint = Utils.findRequiredViewAsType(source, R.id.switcher_hint, "field 'switcherHint'", TextSwitcher.class);
        View fabView = Utils.findRequiredView(source, R.id.fab_continue, "field 'fabContinue' and method 'onFabClicked'");
        target.fabContinue = Utils.castView(fabView, R.id.fab_continue, "field 'fabContinue'", FloatingActionButton.class);
        this.fabView = fabView;
        // Clicks pass through ButterKnife's DebouncingOnClickListener before reaching
        // onFabClicked, which then applies its own 800 ms check.
        fabView.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View clickedView) {
                        target.onFabClicked();
                    }
                });
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        View showHideView = Utils.findRequiredView(source, R.id.btn_show_hide, "field 'btnShowHide' and method 'onShowHideClicked'");
        target.btnShowHide = Utils.castView(showHideView, R.id.btn_show_hide, "field 'btnShowHide'", Button.class);
        this.showHideView = showHideView;
        showHideView.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View clickedView) {
                        target.onShowHideClicked();
                    }
                });
        target.txtControlCodeArrival = Utils.findRequiredViewAsType(source, R.id.txt_control_code_arrival, "field 'txtControlCodeArrival'", TextView.class);
        target.sensitiveUserInput = Utils.findRequiredViewAsType(source, R.id.sensitive_user_input, "field 'sensitiveUserInput'", SensitiveUserInputView.class);
    }

    @Override
    public void unbind() {
        EnterControlCodeActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.constraintRootView = null;
        target.switcherHint = null;
        target.fabContinue = null;
        target.progressBar = null;
        target.btnShowHide = null;
        target.txtControlCodeArrival = null;
        target.sensitiveUserInput = null;

        this.fabView.setOnClickListener(null);
        this.fabView = null;
        this.showHideView.setOnClickListener(null);
        this.showHideView = null;

        // The base class clears its bindings last, after this subclass's fields and listeners.
        super.unbind();
    }
}
