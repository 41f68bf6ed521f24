/*
 * Turns a view's server-side error callbacks into navigation. Each override starts one error
 * screen through its createIntent factory and plays the same slide-up transition, and none of them
 * finishes the current activity.
 */
package com.zallador.idport.base;

import app.view2.BaseView;

import com.zallador.idport.base.viewmodel.ErrorHandlingViewModel;
import com.zallador.idport.error.InstanceBlockedActivity;
import com.zallador.idport.error.InstanceDeactivatedActivity;
import com.zallador.idport.error.InstanceNotFoundActivity;
import com.zallador.idport.error.MethodDeactivatedActivity;
import com.zallador.idport.error.MethodPermanentlyBlockedActivity;
import com.zallador.idport.error.MethodTemporarilyBlockedActivity;
import com.zallador.idport.error.MobileAppMethodBlockedActivity;
import com.zallador.idport.error.UnsupportedAppOsVersionActivity;
import com.zallador.idport.error.UnsupportedAppVersionActivity;
import com.zallador.idport.error.UnsupportedOsVersionActivity;
import com.zallador.idport.R;

/**
 * S must be an ErrorHandlingViewModel for the same view type T, and the class itself implements
 * BaseView, so every subclass gets these error routes.
 */
public abstract class ServerCallActivity<T extends BaseView, S extends ErrorHandlingViewModel<T>>
        extends ViewModelCoreActivity<T,S>
        implements BaseView {

    @Override public void showMobileAppMethodBlocked() {
        // The transition must follow startActivity, since overridePendingTransition applies to the
        // start that was just requested.
        startActivity(MobileAppMethodBlockedActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override public void showUnsupportedAppVersion() {
        startActivity(UnsupportedAppVersionActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * showInfo opens the unsupported OS version screen.
     */
    @Override public void showInfo() {
        startActivity(UnsupportedOsVersionActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override public void showMethodDeactivated() {
        startActivity(MethodDeactivatedActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * showSuccess opens UnsupportedAppOsVersionActivity.
     */
    @Override public void showSuccess() {
        startActivity(UnsupportedAppOsVersionActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override public void showInstanceDeactivated() {
        startActivity(InstanceDeactivatedActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * showEmptyState opens MethodPermanentlyBlockedActivity.
     */
    @Override public void showEmptyState() {
        startActivity(MethodPermanentlyBlockedActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override public void showInstanceBlocked() {
        startActivity(InstanceBlockedActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override public void showMethodTemporarilyBlocked(long millis) {
        // The blocking duration in milliseconds is passed unchanged to the error screen's intent.
        startActivity(MethodTemporarilyBlockedActivity.createIntent(context, millis));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override public void showInstanceNotFound() {
        startActivity(InstanceNotFoundActivity.createIntent(context));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }
}
