/*
 * Shows a rooted-device warning (code A21) in the middle of an activation flow, with a way to go
 * on or to go back to the launcher. Callers pick a numbered flow through one of the createFlow
 * factories, which store "act_flow" and, depending on the flow, "username" and "act_pin" as
 * extras. onCreate copies these extras into fields. The top button then uses actFlow to decide
 * which activation screen comes next: flows 1 and 2 open activation-code entry with the username,
 * 5 opens the QR scanner and 6 opens username entry. The bottom button opens the launcher.
 */
package com.zallador.idport.error;

import app.auth.SpocUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.zallador.idport.LauncherActivity;
import com.zallador.idport.activation.ActivationQrCodeScannerActivity;
import com.zallador.idport.activation.EnterActivationCodeActivity;
import com.zallador.idport.activation.EnterUsernameActivity;
import com.zallador.idport.base.BaseErrorActivity;
import com.zallador.idport.R;

public class RootedDeviceWarningActivity extends BaseErrorActivity {

    /**
     * The flow number read from the "act_flow" extra. It is 0 when the extra is missing, and
     * onFlowButtonClicked switches on it.
     */
    int actFlow;
    /**
     * Set from the "username" extra, and null for flows 5 and 6, whose factories do not put it.
     * Flows 1 and 2 pass it on to activation-code entry.
     */
    String username;
    String actPin;

    /**
     * Every factory below builds this same RootedDeviceWarningActivity intent with clear-task
     * flags; only the extras differ.
     */
    private static Intent createWarningIntent(Context context) {
        return SpocUtils.withClearTaskFlags(new Intent(context, RootedDeviceWarningActivity.class));
    }

    /**
     * Both flow 1 and flow 2 carry only a username, and both lead to the same activation-code
     * screen.
     */
    public static Intent createFlowOneIntent(Context context, String username) {
        Intent intent = createWarningIntent(context);
        intent.putExtra("act_flow", 1);
        intent.putExtra("username", username);
        return intent;
    }

    public static Intent createFlowTwoIntent(Context context, String username) {
        Intent intent = createWarningIntent(context);
        intent.putExtra("act_flow", 2);
        intent.putExtra("username", username);
        return intent;
    }

    /**
     * Flows 3 and 4 also store the PIN under "act_pin".
     */
    public static Intent createFlowThreeIntent(Context context, String pin, String username) {
        Intent intent = createWarningIntent(context);
        intent.putExtra("act_flow", 3);
        intent.putExtra("act_pin", pin);
        intent.putExtra("username", username);
        return intent;
    }

    public static Intent createFlowFourIntent(Context context, String pin, String username) {
        Intent intent = createWarningIntent(context);
        intent.putExtra("act_flow", 4);
        intent.putExtra("act_pin", pin);
        intent.putExtra("username", username);
        return intent;
    }

    public static Intent createFlowFiveIntent(Context context) {
        Intent intent = createWarningIntent(context);
        intent.putExtra("act_flow", 5);
        return intent;
    }

    public static Intent createFlowSixIntent(Context context) {
        Intent intent = createWarningIntent(context);
        intent.putExtra("act_flow", 6);
        return intent;
    }

    private void onLauncherClicked(View view) {
        // Ignore repeated taps within 800 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 800L) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        startActivity(LauncherActivity.Companion.createIntent(context));
    }

    /**
     * Ignores taps less than 800 ms apart, then starts the screen for the current flow and
     * finishes this one. For flows 3 and 4, or an unknown value, the switch has no case, so the
     * tap only updates lastClickTime.
     */
    private void onFlowButtonClicked(View view) {
        // Ignore repeated taps within 800 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 800L) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        switch(actFlow) {
            case 1:
            case 2:
                // Uses the username from the intent extras.
                startActivity(EnterActivationCodeActivity.createIntentWithUsername(context, username));
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                finish();
                break;
            case 5:
                startActivity(ActivationQrCodeScannerActivity.createIntent(context));
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                finish();
                break;
            case 6:
                startActivity(EnterUsernameActivity.createIntent(context));
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras are read after super.onCreate and before setModelView. A missing "act_flow"
        // gives 0, and missing strings give null.
        actFlow = getIntent().getIntExtra("act_flow", 0);
        username = getIntent().getStringExtra("username");
        actPin = getIntent().getStringExtra("act_pin");

        setModelView(this);
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    protected String getErrorCode() {
        return "A21";
    }

    @Override
    protected View.OnClickListener bottomClickListener() {
        return this::onLauncherClicked;
    }

    @Override
    protected int bottomButtonText() {
        return R.string.error_rooted_warning_bottom_button;
    }

    @Override
    protected View.OnClickListener topClickListener() {
        return this::onFlowButtonClicked;
    }

    @Override
    protected int topButtonText() {
        return R.string.error_rooted_warning_top_button;
    }

    @Override
    protected int descriptionText() {
        return R.string.error_rooted_warning_description;
    }

    @Override
    protected int titleText() {
        return R.string.error_rooted_warning_title;
    }
}
