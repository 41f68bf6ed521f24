package com.zallador.idport.error;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zallador.idport.base.BaseErrorActivity;

/**
 * Error screen E13. Its intent sets no clear-task flags, so closing returns to the previous
 * screen.
 */
public class UnknownSpocDomainActivity extends BaseErrorActivity {

    private void onCloseClicked(View view) {
        // finish comes first, so the transition applies to this exit. There is no 800 ms tap guard
        // here.
        finish();
        overridePendingTransition(2130772000, 2130772012);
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
        return 2131951877;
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
        return 2131951878;
    }

    @Override
    protected int titleText() {
        return 2131951880;
    }
}
