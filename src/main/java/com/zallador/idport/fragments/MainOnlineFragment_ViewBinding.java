/*
 * Connects the fragment's view fields and click handlers to an inflated layout, then clears them
 * again. The constructor looks up each view by id and fails with an exception naming the field if
 * the view is missing or of the wrong type. It also attaches debouncing click listeners that call
 * markAsRead and onFabClicked. unbind nulls every field and detaches both listeners. It may run
 * only once, because a second call throws IllegalStateException.
 */
package com.zallador.idport.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zallador.idport.R;

public class MainOnlineFragment_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, which is how a second unbind is detected.
   */
  private MainOnlineFragment target;

  /**
   * Kept so that unbind can remove the click listener after the fragment's own field has been
   * cleared.
   */
  private View markAsReadView;

  private View fabScanQrView;

  @UiThread
  public MainOnlineFragment_ViewBinding(
      final MainOnlineFragment target,
      View source) {
    this.target = target;

    // Reused for the two views that need both a field and a click handler.
    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.constraintLayoutStatusInfo = Utils.findRequiredViewAsType(source, R.id.constraintLayoutStatusInfo, "field 'constraintLayoutStatusInfo'", ConstraintLayout.class);
    target.nestedScrollViewTransactions = Utils.findRequiredViewAsType(source, R.id.nestedScrollViewTransactions, "field 'nestedScrollViewTransactions'", NestedScrollView.class);
    target.txtTransactions = Utils.findRequiredViewAsType(source, R.id.txtTransactions, "field 'txtTransactions'", TextView.class);
    target.txtMessages = Utils.findRequiredViewAsType(source, R.id.txtMessages, "field 'txtMessages'", TextView.class);
    target.imgStatusInfo = Utils.findRequiredViewAsType(source, R.id.imgStatusInfo, "field 'imgStatusInfo'", ImageView.class);
    target.textSwitcherStatusInfoTitle = Utils.findRequiredViewAsType(source, R.id.txtStatusInfoTitle, "field 'textSwitcherStatusInfoTitle'", TextView.class);
    target.textSwitcherStatusInfoDesc = Utils.findRequiredViewAsType(source, R.id.txtStatusInfoDesc, "field 'textSwitcherStatusInfoDesc'", TextView.class);
    // Looking the view up untyped and then casting it lets the same reference both fill the field
    // and carry the listener.
    view = Utils.findRequiredView(source, R.id.appCompatImageButtonMarkAsRead, "field 'appCompatImageButtonMarkAsRead' and method 'markAsRead'");
    target.appCompatImageButtonMarkAsRead = Utils.castView(view, R.id.appCompatImageButtonMarkAsRead, "field 'appCompatImageButtonMarkAsRead'", AppCompatImageButton.class);
    markAsReadView = view;
    // ButterKnife's DebouncingOnClickListener ignores rapid repeat clicks before calling doClick,
    // in addition to the fragment's own 800 ms check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.markAsRead();
      }
    });
    target.recyclerViewTransactions = Utils.findRequiredViewAsType(source, R.id.recyclerViewTransactions, "field 'recyclerViewTransactions'", RecyclerView.class);
    target.recyclerViewMessages = Utils.findRequiredViewAsType(source, R.id.recyclerViewMessages, "field 'recyclerViewMessages'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.fabScanQr, "field 'fabScanQr' and method 'onFabClicked'");
    target.fabScanQr = Utils.castView(view, R.id.fabScanQr, "field 'fabScanQr'", FloatingActionButton.class);
    fabScanQrView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFabClicked();
      }
    });
    target.txtUpdateBar = Utils.findRequiredViewAsType(source, R.id.txtUpdateBar, "field 'txtUpdateBar'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainOnlineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call to unbind fails at the check above.
    this.target = null;

    target.toolbar = null;
    target.swipeRefreshLayout = null;
    target.constraintLayoutStatusInfo = null;
    target.nestedScrollViewTransactions = null;
    target.txtTransactions = null;
    target.txtMessages = null;
    target.imgStatusInfo = null;
    target.textSwitcherStatusInfoTitle = null;
    target.textSwitcherStatusInfoDesc = null;
    target.appCompatImageButtonMarkAsRead = null;
    target.recyclerViewTransactions = null;
    target.recyclerViewMessages = null;
    target.fabScanQr = null;
    target.txtUpdateBar = null;

    // The listeners are removed through the stored views, because the fragment's fields for these
    // buttons were already set to null above.
    markAsReadView.setOnClickListener(null);
    markAsReadView = null;
    fabScanQrView.setOnClickListener(null);
    fabScanQrView = null;
  }
}
