/*
 * Connects the main activity to its layout: the constructor finds the root coordinator layout,
 * bottom navigation and pager by id and stores them in the activity's fields. unbind works only
 * once and then clears those three fields.
 */
package com.zallador.idport.main;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallador.idport.R;
import com.zallador.idport.utils.NoSwipePager;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  public HomeActivity_ViewBinding(HomeActivity target) {
    // Looks views up from the window's decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type. The quoted field name
    // appears in the error.
    target.coordinatorRootView = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorRootView'", CoordinatorLayout.class);
    target.bottomNavigation = Utils.findRequiredViewAsType(source, R.id.bottom_navigation, "field 'bottomNavigation'", AHBottomNavigation.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", NoSwipePager.class);
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // A second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coordinatorRootView = null;
    target.bottomNavigation = null;
    target.viewPager = null;
  }
}
