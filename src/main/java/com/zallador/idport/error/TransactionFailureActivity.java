/*
 * Shows a transaction failure screen (code E12) whose description depends on an "error" string
 * extra. Each public factory puts one fixed key into an intent built by the private createIntent.
 * onCreate maps that key to a string resource that descriptionText returns. A missing or unknown
 * key logs, calls super.onCreate and finishes at once. The single bottom button, and the back key,
 * close the screen with a slide-down exit.
 */
package com.zallador.idport.error;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.zallador.idport.base.BaseErrorActivity;

import timber.log.Timber;
import com.zallador.idport.R;

public class TransactionFailureActivity extends BaseErrorActivity {

    /**
     * Holds the description resource chosen in onCreate. It stays 0 when the key is missing or
     * unknown, and the activity finishes in those cases.
     */
    private int errorTextRes = 0;

    /**
     * Every factory here builds the same intent and differs only in the "error" value, which must
     * match a case in the switch in onCreate.
     */
    public static Intent createAcquiredIntent(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra("error", "acquired");
        return intent;
    }

    public static Intent createAuthorizedIntent(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra("error", "authorized");
        return intent;
    }

    public static Intent createExpiredIntent(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra("error", "expired");
        return intent;
    }

    public static Intent createNotFoundIntent(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra("error", "not_found");
        return intent;
    }

    public static Intent createUnexpectedIntent(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra("error", "unexpected");
        return intent;
    }

    public static Intent createWrongStatusIntent(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra("error", "wrong_status");
        return intent;
    }
    /**
     * Ignores taps less than 800 ms apart, then finishes with the no-animation enter and
     * slide-down exit transitions.
     */
    private void onCloseClicked(View view) {
        // Ignore repeated taps within 800 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 800L) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        finish();
        overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This extra is read before super.onCreate runs, so the description resource can be chosen
        // first.
        String errorParam = getIntent().getStringExtra("error");
        // With no extra there is nothing to show. super.onCreate is still called before finish,
        // and the method returns early.
        if (null == errorParam) {
            super.onCreate(savedInstanceState);
            Timber.e("This activity has been started without calling getStartIntent().");
            finish();
            return;
        }

        // Pick the description text for the given error
        switch (errorParam) {
            // Each valid key sets errorTextRes before the single super.onCreate call after the
            // switch. For example, "expired" selects error_transaction_expired.
            case "acquired":
                errorTextRes = R.string.error_transaction_acquired;
                break;

            case "authorized":
                errorTextRes = R.string.error_transaction_authorized;
                break;

            case "expired":
                errorTextRes = R.string.error_transaction_expired;
                break;

            case "not_found":
                errorTextRes = R.string.error_transaction_not_found;
                break;

            case "unexpected":
                errorTextRes = R.string.error_transaction_unexpected;
                break;

            case "wrong_status":
                errorTextRes = R.string.error_transaction_wrong_status;
                break;

            default:
                // An unrecognized key, such as one not produced by the factories, takes the same
                // path as a missing one: it calls super.onCreate, logs a warning and finishes.
                super.onCreate(savedInstanceState);
                Timber.w("Unkown error, nothing to set to description!");
                finish();
                return;
        }


        // error code is valid (not 'null'), data can be set to layout
        super.onCreate(savedInstanceState);
    }

    /**
     * Private, so that callers must go through the keyed factories above.
     */
    private static Intent createIntent(Context context) {
        return new Intent(context, TransactionFailureActivity.class);
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    protected String getErrorCode() {
        return "E12";
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the bottom button, so it shares that button's debounce and
        // exit animation.
        btnButtonBottom.performClick();
    }

    @Override
    protected View.OnClickListener bottomClickListener() {
        return this::onCloseClicked;
    }

    @Override
    protected int bottomButtonText() {
        return R.string.error_transaction_bottom_button;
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
        return errorTextRes;
    }

    @Override
    protected int titleText() {
        return R.string.error_transaction_title;
    }
}
