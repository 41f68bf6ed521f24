/*
 * Wires the views of an inflated account-screen layout into a MainAccountFragment, connects nine
 * clickable rows to its handler methods, and undoes all of this on unbind. The constructor looks
 * up every id in the source view and assigns each one to the matching fragment field. For
 * clickable views it also installs a debouncing listener that calls one fragment method. The
 * clickable views are also kept in this object's own fields, because unbind first clears the
 * fragment's fields and still needs those references afterwards to detach the listeners. The
 * constructor runs once before unbind, and unbind may be called only once.
 */
package com.zallador.idport.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.zallador.idport.R;

public class MainAccountFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the bindings; unbind sets this to null, and that is how a second unbind
   * call is detected.
   */
  private MainAccountFragment target;

  /**
   * Same view as the fragment's relativeChangePin, held here so that unbind can still remove its
   * click listener after the fragment field is cleared; the other View fields below serve the same
   * purpose for their rows.
   */
  private View changePinView;

  private View nfcAuthView;

  private View deviceNameView;

  private View helpView;

  private View aboutView;

  private View checkView;

  private View fingerprintsView;

  private View hapticResponseView;

  private View deactivateView;

  /**
   * Every lookup uses a required-view helper, so a layout lacking any of these ids fails here with
   * an exception that carries the quoted description instead of leaving a null field. The target
   * parameter is final because each anonymous listener captures it.
   */
  public MainAccountFragment_ViewBinding(final MainAccountFragment target, View source) {
    this.target = target;

    // Reused scratch variable that holds the current clickable view while it is assigned to both
    // the fragment field and this object's listener field.
    View view;
    target.linearRootView = Utils.findRequiredViewAsType(source, R.id.linear_root_view, "field 'linearRootView'", LinearLayout.class);
    // Fetched as a plain View and cast separately because this one lookup serves both the typed
    // field and the click binding; the description names both, so a missing id reports which field
    // and method depended on it.
    view = Utils.findRequiredView(source, R.id.relative_change_pin, "field 'relativeChangePin' and method 'onChangePinClicked'");
    target.relativeChangePin = Utils.castView(view, R.id.relative_change_pin, "field 'relativeChangePin'", RelativeLayout.class);
    changePinView = view;
    // The debouncing listener ignores a click that arrives too soon after a previous one, so a
    // quick double tap runs onChangePinClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangePinClicked();
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.txtAccountName = Utils.findRequiredViewAsType(source, R.id.txt_account_name, "field 'txtAccountName'", TextView.class);
    target.txtAcronym = Utils.findRequiredViewAsType(source, R.id.txt_acronym, "field 'txtAcronym'", TextView.class);
    target.txtSubtitle = Utils.findRequiredViewAsType(source, R.id.txt_subtitle, "field 'txtSubtitle'", TextView.class);
    target.txtMenuChangePin = Utils.findRequiredViewAsType(source, R.id.txt_menu_change_pin, "field 'txtMenuChangePin'", TextView.class);
    target.txtDeviceName = Utils.findRequiredViewAsType(source, R.id.txt_device_name, "field 'txtDeviceName'", TextView.class);
    target.txtMenuTitle = Utils.findRequiredViewAsType(source, R.id.txt_menu_title, "field 'txtMenuTitle'", TextView.class);
    target.txtNfcTitle = Utils.findRequiredViewAsType(source, R.id.txt_nfc_title, "field 'txtNfcTitle'", TextView.class);
    target.txtNfcSubtext = Utils.findRequiredViewAsType(source, R.id.txt_nfc_subtext, "field 'txtNfcSubtext'", TextView.class);
    target.imgAccountLogo = Utils.findRequiredViewAsType(source, R.id.img_account_logo, "field 'imgAccountLogo'", ImageView.class);
    target.imgIconChangePin = Utils.findRequiredViewAsType(source, R.id.img_icon_change_pin, "field 'imgIconChangePin'", ImageView.class);
    target.imgIconHelp = Utils.findRequiredViewAsType(source, R.id.img_icon_help, "field 'imgIconHelp'", ImageView.class);
    target.imgIconCheck = Utils.findRequiredViewAsType(source, R.id.img_icon_check, "field 'imgIconCheck'", ImageView.class);
    target.imgIconAbout = Utils.findRequiredViewAsType(source, R.id.img_icon_about, "field 'imgIconAbout'", ImageView.class);
    target.imgIconDeactivate = Utils.findRequiredViewAsType(source, R.id.img_icon_deactivate, "field 'imgIconDeactivate'", ImageView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'cardView'", CardView.class);
    target.switchFingerprint = Utils.findRequiredViewAsType(source, R.id.switch_fingerprint, "field 'switchFingerprint'", SwitchCompat.class);
    target.switchHapticResponse = Utils.findRequiredViewAsType(source, R.id.switch_haptic_response, "field 'switchHapticResponse'", SwitchCompat.class);
    target.switchNfc = Utils.findRequiredViewAsType(source, R.id.switch_nfc, "field 'switchNfc'", SwitchCompat.class);
    // Kept as a plain View with no cast, since the fragment field is of type View; the same
    // pattern repeats for the remaining clickable rows below.
    view = Utils.findRequiredView(source, R.id.view_nfc_auth, "field 'viewNfcAuth' and method 'onNfcClicked'");
    target.viewNfcAuth = view;
    nfcAuthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNfcClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_device_name, "field 'viewDeviceName' and method 'onDeviceNameClicked'");
    target.viewDeviceName = view;
    deviceNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeviceNameClicked();
      }
    });
    // viewAccount gets no click listener, so unbind only needs to clear its field.
    target.viewAccount = Utils.findRequiredView(source, R.id.view_account, "field 'viewAccount'");
    view = Utils.findRequiredView(source, R.id.view_help, "field 'viewHelp' and method 'onHelpClicked'");
    target.viewHelp = view;
    helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHelpClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_about, "field 'viewAbout' and method 'onAboutClicked'");
    target.viewAbout = view;
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAboutClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_check, "field 'viewCheck' and method 'onCheckStateClicked'");
    target.viewCheck = view;
    checkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCheckStateClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_fingerprints, "field 'viewFingerprints' and method 'onFingerprintLayoutClicked'");
    target.viewFingerprints = view;
    fingerprintsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFingerprintLayoutClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_haptic_response, "field 'viewHapticResponse' and method 'onHapticResponseLayoutClicked'");
    target.viewHapticResponse = view;
    hapticResponseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHapticResponseLayoutClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_deactivate, "field 'viewDeactivate' and method 'onDeactivateClicked'");
    target.viewDeactivate = view;
    deactivateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeactivateClicked();
      }
    });
    // Six divider views, numbered 0 to 5, are bound as plain Views with no listeners.
    target.viewDivider0 = Utils.findRequiredView(source, R.id.view_divider_0, "field 'viewDivider0'");
    target.viewDivider1 = Utils.findRequiredView(source, R.id.view_divider_1, "field 'viewDivider1'");
    target.viewDivider2 = Utils.findRequiredView(source, R.id.view_divider_2, "field 'viewDivider2'");
    target.viewDivider3 = Utils.findRequiredView(source, R.id.view_divider_3, "field 'viewDivider3'");
    target.viewDivider4 = Utils.findRequiredView(source, R.id.view_divider_4, "field 'viewDivider4'");
    target.viewDivider5 = Utils.findRequiredView(source, R.id.view_divider_5, "field 'viewDivider5'");
  }

  @Override
  public void unbind() {
    // Copies target into a local before nulling the field, so the rest of the method can still
    // clear the fragment's fields while any repeated call sees null and throws.
    MainAccountFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every fragment field the constructor set, so the fragment no longer holds views from
    // a layout that may be discarded.
    target.linearRootView = null;
    target.relativeChangePin = null;
    target.toolbar = null;
    target.txtAccountName = null;
    target.txtAcronym = null;
    target.txtSubtitle = null;
    target.txtMenuChangePin = null;
    target.txtDeviceName = null;
    target.txtMenuTitle = null;
    target.txtNfcTitle = null;
    target.txtNfcSubtext = null;
    target.imgAccountLogo = null;
    target.imgIconChangePin = null;
    target.imgIconHelp = null;
    target.imgIconCheck = null;
    target.imgIconAbout = null;
    target.imgIconDeactivate = null;
    target.cardView = null;
    target.switchFingerprint = null;
    target.switchHapticResponse = null;
    target.switchNfc = null;
    target.viewNfcAuth = null;
    target.viewDeviceName = null;
    target.viewAccount = null;
    target.viewHelp = null;
    target.viewAbout = null;
    target.viewCheck = null;
    target.viewFingerprints = null;
    target.viewHapticResponse = null;
    target.viewDeactivate = null;
    target.viewDivider0 = null;
    target.viewDivider1 = null;
    target.viewDivider2 = null;
    target.viewDivider3 = null;
    target.viewDivider4 = null;
    target.viewDivider5 = null;

    // Removing each listener drops the view's reference to the anonymous listener and, through it,
    // to the fragment. This step relies on the local fields because the fragment's own view fields
    // were nulled just above.
    changePinView.setOnClickListener(null);
    changePinView = null;
    nfcAuthView.setOnClickListener(null);
    nfcAuthView = null;
    deviceNameView.setOnClickListener(null);
    deviceNameView = null;
    helpView.setOnClickListener(null);
    helpView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
    checkView.setOnClickListener(null);
    checkView = null;
    fingerprintsView.setOnClickListener(null);
    fingerprintsView = null;
    hapticResponseView.setOnClickListener(null);
    hapticResponseView = null;
    deactivateView.setOnClickListener(null);
    deactivateView = null;
  }
}
