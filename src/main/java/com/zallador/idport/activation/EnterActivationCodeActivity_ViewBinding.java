/*
 * Binds the views of EnterActivationCodeActivity from its layout. It wires the fab and the
 * show/hide button to the activity's onFabClicked and onShowHideClicked through ButterKnife's
 * debouncing click listener. unbind sets the fields to null, detaches both listeners and then lets
 * the parent binding clean up.
 */
package com.zallador.idport.activation;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallador.idport.base.BaseCustomKeyboardActivity_ViewBinding;
import com.zallador.sensitiveuserinputview.SensitiveUserInputView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zallador.idport.R;

public final class EnterActivationCodeActivity_ViewBinding extends BaseCustomKeyboardActivity_ViewBinding {
  private EnterActivationCodeActivity target;

  /**
   * Kept only so that unbind can remove the fab's click listener; showHideView does the same for
   * the show/hide button.
   */
  private View fabView;

  private View showHideView;

  public EnterActivationCodeActivity_ViewBinding(EnterActivationCodeActivity target) {
    // Searches from the window's decor view, so every id has to be in the activity's inflated
    // hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  public EnterActivationCodeActivity_ViewBinding(final EnterActivationCodeActivity target,
      View source) {
    super(target, source);

    this.target = target;

    target.layoutRootView = Utils.findRequiredViewAsType(source, R.id.layoutRootView, "field 'layoutRootView'", CoordinatorLayout.class);
    View view;
    // Looked up as a plain View first, so the same reference serves both the typed field and the
    // listener; castView throws if the view is not a FloatingActionButton.
    view = Utils.findRequiredView(source, R.id.fabContinue, "field 'fabContinue' and method 'onFabClicked'");
    target.fabContinue = Utils.castView(view, R.id.fabContinue, "field 'fabContinue'", FloatingActionButton.class);
    fabView = view;
    // The anonymous listener refers to the final target parameter, so clicks reach the activity
    // that was bound.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFabClicked();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.btnShowHide, "field 'btnShowHide' and method 'onShowHideClicked'");
    target.btnShowHide = Utils.castView(view, R.id.btnShowHide, "field 'btnShowHide'", Button.class);
    showHideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowHideClicked();
      }
    });
    target.txtHint = Utils.findRequiredViewAsType(source, R.id.txtHint, "field 'txtHint'", TextView.class);
    target.sensitiveUserInput = Utils.findRequiredViewAsType(source, R.id.sensitive_user_input, "field 'sensitiveUserInput'", SensitiveUserInputView.class);
  }

  @Override
  public void unbind() {
    EnterActivationCodeActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutRootView = null;
    target.fabContinue = null;
    target.progressBar = null;
    target.btnShowHide = null;
    target.txtHint = null;
    target.sensitiveUserInput = null;

    // Removing the listeners drops the references they hold to the activity.
    fabView.setOnClickListener(null);
    fabView = null;
    showHideView.setOnClickListener(null);
    showHideView = null;

    super.unbind();
  }
}
