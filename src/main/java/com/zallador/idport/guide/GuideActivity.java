/*
 * Runs the first-run guide: a pager of guide pages over a wide background image that scrolls
 * sideways more slowly than the pages, with a dot indicator below. Every page change is logged as
 * a screen named from the page number. The activate button marks the first run as done, opens the
 * welcome screen and closes the guide. Views are bound in onCreate, and the pager adapter must be
 * attached before any scroll event, because the scroll listener reads the adapter's page count.
 */
package com.zallador.idport.guide;

import app.auth.AppPreferences;
import app.auth.ScreenTracker;

import app.ui2.GuidePagerAdapter;

import android.os.Bundle;
import android.os.SystemClock;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallador.idport.R;
import com.zallador.idport.activation.WelcomeActivity;
import com.zallador.idport.base.ViewModelCoreActivity;

import me.relex.circleindicator.CircleIndicator;

public class GuideActivity extends ViewModelCoreActivity {
    @BindView(R.id.indicator)
    CircleIndicator indicator;
    @BindView(R.id.scrollView)
    HorizontalScrollView scrollView;
    @BindView(R.id.background_image_view)
    ImageView imageView;
    @BindView(R.id.view_pager)
    ViewPager viewPager;

    @OnClick(R.id.btn_activate)
    void onBtnActivateClicked() {
        // Clicks closer than 800 ms to the last accepted one are ignored, so a double tap cannot
        // open the welcome screen twice. Only accepted clicks move lastClickTime.
        if (SystemClock.elapsedRealtime() - lastClickTime < 800) { //accepted interval between clicks
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        // The first-run flag is stored before leaving, so the guide is not shown again even if the
        // welcome screen is closed at once.
        AppPreferences.getInstance(context).markFirstRunDone();
        startActivity(WelcomeActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_right, R.anim.bounceout);
        // Finishing removes the guide from the back stack, so Back on the welcome screen does not
        // come back here.
        finish();
    }

    /**
     * onCreate
     *
     * @param savedInstanceState saved instance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ButterKnife.bind(this, this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Turns the pager's total scroll offset into a background offset. Example: pager
                // 400 px wide, page 1, 200 px into the swipe, ratio 0.5: (1*400 + 200) * 0.5 = 300
                // px.
                int pos = (int) ((position * viewPager.getWidth() + positionOffsetPixels) * getScrollRatio());
                scrollView.scrollTo(pos, 0);
            }

            /**
             * Helper method for calculating scroll ratio
             *
             * @return ratio for scrolling background
             */
            private float getScrollRatio() {
                // Spreads the image's extra width over the pager's full scroll range, so the last
                // page lines up with the image's right edge. Example: image 1000 px, pager 400 px,
                // 4 pages: (1000 - 400) / (400 * 3) = 0.5, and on page 3 the offset is 3*400*0.5 =
                // 600 = 1000 - 400.
                return (float) (imageView.getWidth() - viewPager.getWidth())
                        / (float) (viewPager.getWidth() * (viewPager.getAdapter().getCount() - 1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //empty override for interface implementation
            }

            @Override
            public void onPageSelected(int position) {
                // Positions start at 0, so the first page is logged as "G1".
                int pageNumber = position + 1;
                String screenName = "G" + pageNumber;
                ScreenTracker.logScreen(analytics, screenName);
            }
        });
        // The adapter is set after the listener is added. The indicator is attached last, once the
        // pager has the adapter it draws its dots from.
        viewPager.setAdapter(new GuidePagerAdapter(getSupportFragmentManager()));
        indicator.setViewPager(viewPager);
    }

    @Override
    protected String getErrorCode() {
        // Fixed error code for this screen.
        return "G";
    }
}
