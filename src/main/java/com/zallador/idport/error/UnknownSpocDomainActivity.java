/*
 * Shows the unknown-domain error screen (code E13) with a single close button and no top button or
 * progress display. createIntent adds no extra flags, so closing returns to the activity beneath
 * it.
 */
package com.zallador.idport.error;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zallador.idport.base.BaseErrorActivity;
import com.zallador.idport.R;

public class UnknownSpocDomainActivity extends BaseErrorActivity {

    /**
     * Unlike the other close handlers, this one has no 800 ms guard, so every tap calls finish and
     * then sets the slide-down exit transition.
     */
    private void onCloseClicked(View view) {
        finish();
        overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, UnknownSpocDomainActivity.class);
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    protected String getErrorCode() {
        return "E13";
    }

    @Override
    protected View.OnClickListener bottomClickListener() {
        return this::onCloseClicked;
    }

    @Override
    protected int bottomButtonText() {
        return R.string.error_unknown_domain_bottom_button;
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
        return R.string.error_unknown_domain_description;
    }

    @Override
    protected int titleText() {
        return R.string.error_unknown_domain_title;
    }
}
