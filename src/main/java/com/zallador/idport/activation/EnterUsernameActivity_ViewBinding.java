/*
 * Binds EnterUsernameActivity's four annotated views and routes continue-button clicks to
 * activateWithIdCode; unbind reverses the binding. The class implements Unbinder directly, so
 * there is no base binding to run before or after its own.
 */
package com.zallador.idport.activation;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallador.idport.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.rengwuxian.materialedittext.MaterialEditText;

public final class EnterUsernameActivity_ViewBinding implements Unbinder {
	/**
	 * Null after unbind, which is how a second unbind is detected.
	 */
	private EnterUsernameActivity target;

	private View fabView;

	public EnterUsernameActivity_ViewBinding(EnterUsernameActivity target) {
		// Using the decor view as the root lets the lookups reach every view in the window.
		this(target, target.getWindow().getDecorView());
	}

	public EnterUsernameActivity_ViewBinding(final EnterUsernameActivity target, View source) {
		this.target = target;

		target.coordinatorRootView = Utils.findRequiredViewAsType(source, R.id.coordinator_root_view, "field 'coordinatorRootView'", CoordinatorLayout.class);
		target.editUsername = Utils.findRequiredViewAsType(source, R.id.edit_username, "field 'editUsername'", MaterialEditText.class);
		target.tilUsername = Utils.findRequiredViewAsType(source, R.id.til_username, "field 'tilUsername'", TextInputLayout.class);
		// Kept in fabView so unbind can remove its click listener after the activity field is
		// nulled.
		View fabView = Utils.findRequiredView(source, R.id.fab_continue, "field 'fabContinue' and method 'activateWithIdCode'");
		target.fabContinue = Utils.castView(fabView, R.id.fab_continue, "field 'fabContinue'", FloatingActionButton.class);
		this.fabView = fabView;
		fabView.setOnClickListener(
				new DebouncingOnClickListener() {
					@Override
					public void doClick(View clickedView) {
						target.activateWithIdCode();
					}
				});
	}

	@Override
	public void unbind() {
		EnterUsernameActivity target = this.target;
		// A repeated unbind throws IllegalStateException.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.coordinatorRootView = null;
		target.editUsername = null;
		target.tilUsername = null;
		target.fabContinue = null;

		this.fabView.setOnClickListener(null);
		this.fabView = null;

	}
}
