/*
 * Base activity for screens bound to an inloop view model, adding shared screen behaviour on top
 * of ViewModelBaseActivity. onCreate logs the screen to analytics under the subclass's
 * getErrorCode, sets FLAG_SECURE on the window and picks the orientation from the portrait_only
 * resource. The three dispatch overrides pass every generic motion, key and touch event to
 * InputDispatcher first; when it consumes one, a warning dialog is shown instead of delivering the
 * event. Subclasses share context and lastClickTime for click debouncing, and can use
 * setupActionBar to configure the toolbar.
 */
package com.zallador.idport.base;

import app.auth.ScreenTracker;

import app.input2.InputDispatcher;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zallador.idport.IDportApplication;
import com.zallador.idport.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import eu.inloop.viewmodel.AbstractViewModel;
import eu.inloop.viewmodel.IView;
import eu.inloop.viewmodel.base.ViewModelBaseActivity;

import timber.log.Timber;

public abstract class ViewModelCoreActivity<T extends IView, S extends AbstractViewModel<T>> extends
		ViewModelBaseActivity<T, S> {

	protected FirebaseAnalytics analytics;
	protected Context context;
	/**
	 * Elapsed-realtime milliseconds of the last accepted click. Subclass click handlers read and
	 * update it, and drop any click within 800 ms of it.
	 */
	protected long lastClickTime = 0L;

	public ViewModelCoreActivity() {
		// The activity is its own Context, so this field lets subclasses and dialog builders use
		// it directly.
		this.context = this;
	}

	private AnimationDrawable loadingAnimation;

	private void showWarningDialog() {
		new MaterialDialog.Builder(context)
				.title(R.string.warning_security_title)
				.content(R.string.warning_security_msg)
				.positiveText(R.string.warning_security_button)
				.show();
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		// Returning true after showing the dialog marks the event as handled, so a consumed event
		// never reaches the views. Otherwise the normal dispatch result is returned. The key and
		// touch overrides below follow the same pattern.
		if (InputDispatcher.consumeEvent(ev)) {
			showWarningDialog();
		} else {
			return super.dispatchGenericMotionEvent(ev);
		}
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (InputDispatcher.consumeEvent(event)) {
			showWarningDialog();
		} else {
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (InputDispatcher.consumeEvent(ev)) {
			showWarningDialog();
		} else {
			return super.dispatchTouchEvent(ev);
		}
		return true;
	}

	public ActionBar setupActionBar(int state, CharSequence title, @Nullable Toolbar bar) {
		// When no toolbar is passed, the layout's R.id.toolbar is used. The method logs a warning
		// and returns null if no action bar results.
		setSupportActionBar(bar == null ? (Toolbar) findViewById(R.id.toolbar) : bar);
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar == null) {
			Timber.w("ActionBar won't show up!");
			return null;
		}

		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		if (title != null) {
			actionBar.setTitle(title);
		}

		// State 0 hides the up arrow and disables the home button, and states 1 and 2 both enable
		// them. Any other value leaves them as they were.
		switch (state) {
			case 0:
				actionBar.setDisplayHomeAsUpEnabled(false);
				actionBar.setHomeButtonEnabled(false);
				break;
			case 1:
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeButtonEnabled(true);
				break;
			case 2:
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeButtonEnabled(true);
				break;
			default:
		}

		return actionBar;
	}

	public ActionBar setupActionBar(int state, CharSequence title) {
		return setupActionBar(state, title, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so that vector drawables referenced from resources can load
		// in views inflated afterwards.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
        // The subclass's getErrorCode names the screen in analytics, for example "E5" for the
        // blocked-instance screen.
        ScreenTracker.logScreen(analytics, getErrorCode());

		// FLAG_SECURE keeps the window contents out of screenshots and off non-secure displays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopAnimation();
		IDportApplication.resume();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restarts the loading animation if one is set but not running. stopAnimation in onPause
		// is its counterpart.
		if (loadingAnimation != null && !loadingAnimation.isRunning()) {
			loadingAnimation.start();
		}
		IDportApplication.pause();
	}

    protected void stopAnimation(){
        if (loadingAnimation != null && loadingAnimation.isRunning()){
            loadingAnimation.stop();
        }
    }

    protected abstract String getErrorCode();
}
