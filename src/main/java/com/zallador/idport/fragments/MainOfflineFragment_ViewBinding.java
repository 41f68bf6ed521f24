/*
 * Binds the offline screen's views into a MainOfflineFragment and routes taps on its two action
 * rows to onGenerateOtpClicked and onScanQrClicked through debouncing listeners. The constructor
 * assigns every field by required lookup. Unbind clears those fields, uses the two View references
 * kept here to remove the listeners, and rejects a second call.
 */
package com.zallador.idport.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.zallador.idport.R;

public class MainOfflineFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; a null value marks the bindings as already cleared.
   */
  private MainOfflineFragment target;

  private View generateOtpView;

  private View scanQrCodeView;

  /**
   * A layout missing any of these ids makes the required lookup throw with the quoted field
   * description.
   */
  public MainOfflineFragment_ViewBinding(final MainOfflineFragment target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.txtSubtitle = Utils.findRequiredViewAsType(source, R.id.txt_subtitle, "field 'txtSubtitle'", TextView.class);
    target.txtMenuScanQR = Utils.findRequiredViewAsType(source, R.id.txtMenuScanQR, "field 'txtMenuScanQR'", TextView.class);
    target.txtMenuGenerateOTP = Utils.findRequiredViewAsType(source, R.id.txtMenuGenerateOTP, "field 'txtMenuGenerateOTP'", TextView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.cardViewActions, "field 'cardView'", CardView.class);
    target.upperBar = Utils.findRequiredViewAsType(source, R.id.upperBar, "field 'upperBar'", ConstraintLayout.class);
    target.constraintRootView = Utils.findRequiredViewAsType(source, R.id.constraintRootView, "field 'constraintRootView'", ConstraintLayout.class);
    target.viewDivider1 = Utils.findRequiredView(source, R.id.view_divider_1, "field 'viewDivider1'");
    target.imgIconLogin = Utils.findRequiredViewAsType(source, R.id.imgIconLogin, "field 'imgIconLogin'", ImageView.class);
    target.imgIconScan = Utils.findRequiredViewAsType(source, R.id.imgIconScan, "field 'imgIconScan'", ImageView.class);
    target.imgMainIcon = Utils.findRequiredViewAsType(source, R.id.imgMainIcon, "field 'imgMainIcon'", ImageView.class);
    // Looked up once as a View and then cast for the typed field, so one instance carries both the
    // field and the click listener.
    view = Utils.findRequiredView(source, R.id.relativeGenerateOtp, "field 'relativeGenerateOtp' and method 'onGenerateOtpClicked'");
    target.relativeGenerateOtp = Utils.castView(view, R.id.relativeGenerateOtp, "field 'relativeGenerateOtp'", RelativeLayout.class);
    generateOtpView = view;
    // This debounce runs in front of the fragment's own 800 ms check in onGenerateOtpClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGenerateOtpClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.relativeScanQrCode, "field 'relativeScanQrCode' and method 'onScanQrClicked'");
    target.relativeScanQrCode = Utils.castView(view, R.id.relativeScanQrCode, "field 'relativeScanQrCode'", RelativeLayout.class);
    scanQrCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onScanQrClicked();
      }
    });
  }

  @Override
  public void unbind() {
    MainOfflineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields are cleared, so any later unbind call hits the exception above.
    this.target = null;

    target.toolbar = null;
    target.txtSubtitle = null;
    target.txtMenuScanQR = null;
    target.txtMenuGenerateOTP = null;
    target.cardView = null;
    target.upperBar = null;
    target.constraintRootView = null;
    target.viewDivider1 = null;
    target.imgIconLogin = null;
    target.imgIconScan = null;
    target.imgMainIcon = null;
    target.relativeGenerateOtp = null;
    target.relativeScanQrCode = null;

    // Listener removal goes through the local copies because the fragment's relativeGenerateOtp
    // and relativeScanQrCode fields were already cleared.
    generateOtpView.setOnClickListener(null);
    generateOtpView = null;
    scanQrCodeView.setOnClickListener(null);
    scanQrCodeView = null;
  }
}
