/*
 * Connects the guide activity to its layout. The constructor finds the indicator, background
 * scroll view, background image and pager by id, stores them in the activity's fields, and sends
 * activate-button clicks to onBtnActivateClicked. unbind reverses this once, clearing the fields
 * and the click listener.
 */
package com.zallador.idport.guide;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallador.idport.R;

import me.relex.circleindicator.CircleIndicator;

public class GuideActivity_ViewBinding implements Unbinder {
  private GuideActivity target;

  private View btnActivateView;

  public GuideActivity_ViewBinding(GuideActivity target) {
    // With only the activity given, views are looked up from the window's decor view, so
    // setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public GuideActivity_ViewBinding(final GuideActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or has the wrong type. The quoted name
    // appears in that error.
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CircleIndicator.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", HorizontalScrollView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.background_image_view, "field 'imageView'", ImageView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.btn_activate, "method 'onBtnActivateClicked'");
    btnActivateView = view;
    // The debouncing listener drops quick repeat taps before the handler runs. The activity's own
    // 800 ms check adds to this.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnActivateClicked();
      }
    });
  }

  @Override
  public void unbind() {
    GuideActivity target = this.target;
    // A second unbind call fails here instead of clearing things silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.indicator = null;
    target.scrollView = null;
    target.imageView = null;
    target.viewPager = null;

    // Removing the listener means the button no longer holds the anonymous listener, and through
    // it the activity.
    btnActivateView.setOnClickListener(null);
    btnActivateView = null;
  }
}
