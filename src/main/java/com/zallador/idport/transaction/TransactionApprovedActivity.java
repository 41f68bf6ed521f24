/*
 * Shows a confirmation screen that closes itself when the OK button or back is pressed, or five
 * seconds after it is created. onCreate inflates the layout, binds the views, colors them from the
 * config snapshot chosen by the temporary domain preference, and then schedules the auto-close
 * task. Every exit goes through onButtonClicked, which cancels the timer, drops clicks that come
 * too close together and finishes with a fade. A theming failure is only logged, and the screen
 * keeps its layout colors.
 */
package com.zallador.idport.transaction;

import app.auth.AppPreferences;
import app.auth.SpocUtils;

import Outcomes.EitherKt;

import app.spoc.settings.ConfigAssetReader;
import app.spoc.settings.ConfigAssetReaderFactory;
import app.spoc.settings.ConfigClient;
import app.spoc.settings.ConfigSnapshot;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallador.idport.R;
import com.zallador.idport.base.ViewModelCoreActivity;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class TransactionApprovedActivity extends ViewModelCoreActivity {

    @BindView(R.id.cl_transaction_approved_root)
    ConstraintLayout constraintRootView;

    @BindView(R.id.btn_transaction_approved_ok)
    Button btnOK;
    @BindView(R.id.tv_transactionApproved_Title)
    TextView txtTitle;
    @BindView(R.id.tv_transactionApproved_Text)
    TextView txtText;
    @BindView(R.id.iv_transactionApproved_Image)
    ImageView imgMainImage;

    /**
     * One Timer backs the auto-close. A cancelled Timer cannot schedule again, so the task
     * scheduled in onCreate is the only one it ever runs.
     */
    private final Timer timer = new Timer();

    public static Intent createIntent(Context context) {
        return new Intent(context, TransactionApprovedActivity.class);
    }

    @OnClick(R.id.btn_transaction_approved_ok)
    void onButtonClicked() {
        // Cancelling comes first, so a click stops the pending auto-close even when the debounce
        // check below then ignores it. Cancelling an already cancelled Timer has no effect.
        timer.cancel();
        // Clicks within 800 ms of the last accepted one are dropped. For example, with a click
        // accepted at 10000 ms, a click at 10500 gives 500 < 800 and returns, while one at 10900
        // gives 900 and passes.
        if (SystemClock.elapsedRealtime() - lastClickTime < 800L) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        finish();
        // Called right after finish so the fade replaces the default closing animation.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    protected String getErrorCode() {
        return "O3";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_approved);
        ButterKnife.bind(this, this);
        setupActionBar(0, "");

        // Must run after ButterKnife.bind, because it writes into the bound view fields. Before
        // binding those fields are null, and the catch in applyTheme would swallow the failure.
        applyTheme();
        // Closes the screen automatically after five seconds.
        timer.schedule(new TimerTask() {
            @Override
            public synchronized void run() {
                // The task runs on the Timer's own thread and takes the same path as a tap on OK.
                onButtonClicked();
            }
        }, TimeUnit.SECONDS.toMillis(5));
        setModelView(this);
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; it uses the same debounced close as the button.
        onButtonClicked();
    }

    private void applyTheme() {
        try {
            // getOrElse unwraps the Either. The fallback throws, so a failed client creation jumps
            // straight to the catch below.
            var configClient = EitherKt.getOrElse(ConfigClient.create(context), config -> {
                throw new RuntimeException("Failed to create SpocManager instance.");
            });

            var appPreferences = AppPreferences.getInstance(context);
            // The temporary domain selects the config snapshot that supplies the colors. A missing
            // snapshot throws, and every view keeps its layout color.
            String domain = appPreferences.getTmpDomain();
            ConfigSnapshot spocConfig = configClient.getConfig(domain);
            if (spocConfig == null) {
                throw new RuntimeException("SpocConfig not found for domain: " + domain);
            }
            ConfigAssetReader reader = ConfigAssetReaderFactory.INSTANCE.createReader(spocConfig);

            int bgColor, statusBarBgColor, secondaryButtonColor, secondaryButtonText, illustrationColor, titleColor, textColor;

            // The dark mode preference switches every key to its "dark." prefixed form. Both
            // branches assign the same seven colors, so each variable is set before use.
            if (appPreferences.isAllowDarkMode()) {
                bgColor = reader.getColor("dark.activity.bg");
                statusBarBgColor = reader.getColor("dark.main.statusbar.bg");
                secondaryButtonColor = reader.getColor("dark.activity.button.secondary.stroke");
                illustrationColor = reader.getColor("dark.activity.illustration");
                titleColor = reader.getColor("dark.activity.title");
                textColor = reader.getColor("dark.activity.text");
                secondaryButtonText = reader.getColor("dark.activity.button.secondary.text");
            } else {
                bgColor = reader.getColor("activity.bg");
                statusBarBgColor = reader.getColor("main.statusbar.bg");
                secondaryButtonColor = reader.getColor("activity.button.secondary.stroke");
                illustrationColor = reader.getColor("activity.illustration");
                titleColor = reader.getColor("activity.title");
                textColor = reader.getColor("activity.text");
                secondaryButtonText = reader.getColor("activity.button.secondary.text");
            }

            constraintRootView.setBackgroundColor(bgColor);
            SpocUtils.setStatusBarColor(this, statusBarBgColor);
            imgMainImage.setColorFilter(illustrationColor);
            txtText.setTextColor(textColor);
            txtTitle.setTextColor(titleColor);

            // The cast expects the button background to be a GradientDrawable, so that only its
            // stroke and text color need changing. Any other drawable type throws
            // ClassCastException, which the catch below logs.
            GradientDrawable secondaryButtonBg = (GradientDrawable)btnOK.getBackground();
            secondaryButtonBg.setStroke(
                    getResources().getInteger(R.integer.activity_button_width_default), secondaryButtonColor);
            btnOK.setBackground(secondaryButtonBg);
            btnOK.setTextColor(secondaryButtonText);
        } catch (Exception e) {
            // Only logged. Colors applied before the failure stay, and the rest keep their layout
            // values.
            Timber.e(e);
        }
    }

}
