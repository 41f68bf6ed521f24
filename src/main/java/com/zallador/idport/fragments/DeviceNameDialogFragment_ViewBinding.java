/*
 * Binds the device-name dialog's views. The constructor looks up each required view in the
 * inflated layout, stores it in the fragment's fields, and routes the two button clicks to the
 * fragment's handlers through debouncing listeners. unbind reverses this by clearing the fields
 * and listeners, so the fragment no longer refers to those views.
 */
package com.zallador.idport.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallador.idport.R;
import com.google.android.material.textfield.TextInputLayout;
import com.rengwuxian.materialedittext.MaterialEditText;

public class DeviceNameDialogFragment_ViewBinding implements Unbinder {
  private DeviceNameDialogFragment target;

  /**
   * The two clickable views are kept here so unbind can remove their listeners even after the
   * fragment's fields have been nulled.
   */
  private View btnChangeDeviceNameView;

  private View btnBackView;

  public DeviceNameDialogFragment_ViewBinding(final DeviceNameDialogFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no view with this id or the view has another type; the field name
    // is included in the message.
    target.editDeviceName = Utils.findRequiredViewAsType(source, R.id.editDeviceName, "field 'editDeviceName'", MaterialEditText.class);
    target.tilDeviceName = Utils.findRequiredViewAsType(source, R.id.tilDeviceName, "field 'tilDeviceName'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.btnChangeDeviceName, "field 'btnChangeDeviceName' and method 'onBtnChangeDeviceNameClicked'");
    target.btnChangeDeviceName = Utils.castView(view, R.id.btnChangeDeviceName, "field 'btnChangeDeviceName'", Button.class);
    btnChangeDeviceNameView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling the fragment's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBtnChangeDeviceNameClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'onBtnBackClicked'");
    target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", Button.class);
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBtnBackClicked();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.txtProgress = Utils.findRequiredViewAsType(source, R.id.txtProgress, "field 'txtProgress'", TextView.class);
  }

  @Override
  public void unbind() {
    DeviceNameDialogFragment target = this.target;
    // A second unbind call fails fast. target is cleared first so that this holds from then on.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editDeviceName = null;
    target.tilDeviceName = null;
    target.btnChangeDeviceName = null;
    target.btnBack = null;
    target.progressBar = null;
    target.txtProgress = null;

    btnChangeDeviceNameView.setOnClickListener(null);
    btnChangeDeviceNameView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
