/*
 * Shows the network error screen (code E1) with a single close button and no top button or
 * progress display. Other error screens start it and finish themselves. Because createIntent adds
 * no extra flags, closing this screen returns to whatever activity lies beneath it.
 */
package com.zallador.idport.error;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.zallador.idport.base.BaseErrorActivity;
import com.zallador.idport.R;

public class NetworkErrorActivity extends BaseErrorActivity {

    /**
     * Closes the screen with a slide-down exit, ignoring taps less than 800 ms apart. Both the
     * bottom button and the back key reach this method.
     */
    private void onCloseClicked(View view) {
        // Ignore repeated taps within 800 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 800L) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // finish comes first and the transition is set right after it, which picks the exit
        // animation for this closing.
        finish();
        overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, NetworkErrorActivity.class);
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    protected String getErrorCode() {
        return "E1";
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the bottom button, so it gets the same debounce and slide-down
        // exit as a tap on that button.
        btnButtonBottom.performClick();
    }

    @Override
    protected View.OnClickListener bottomClickListener() {
        return this::onCloseClicked;
    }

    @Override
    protected int bottomButtonText() {
        return R.string.error_network_bottom_button;
    }

    @Override
    protected View.OnClickListener topClickListener() {
        return null;
    }

    @Override
    protected int topButtonText() {
        return 0;
    }
    @Override
    protected int descriptionText() {
        return R.string.error_network_description;
    }

    @Override
    protected int titleText() {
        return R.string.error_network_title;
    }
}
