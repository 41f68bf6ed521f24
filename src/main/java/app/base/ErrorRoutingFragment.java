/*
 * Sends each BaseView error callback of a dialog fragment to its own full-screen error activity.
 * Every callback runs the same three steps in order: the subclass's dismissLoading, then
 * startActivity with the screen's createIntent built from the fragment's context, then
 * overridePendingTransition on the host activity so the new screen enters without animation and
 * the old one slides down. Subclasses only have to provide dismissLoading. The routes are the same
 * as PlainErrorRoutingFragment's, which skips the dismiss step.
 */
package app.base;

import app.online.ViewModelDialogFragment;
import app.view2.BaseView;

import com.zallador.idport.R;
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

/**
 * ErrorRoutingFragment which extends ViewModelDialogFragment and
 * implements BaseView methods and routes flows to correct error screens.
 * @param <T> IView
 * @param <S> ErrorHandlingViewModel
 */
public abstract class ErrorRoutingFragment<T extends BaseView, S extends ErrorHandlingViewModel<T>>
        extends ViewModelDialogFragment<T, S>
        implements BaseView {

    /**
     * Each callback first dismisses loading, then opens one fixed error activity with the
     * slide-down exit. Each show* callback named for a screen opens that screen; the others route
     * showSuccess to UnsupportedAppOsVersion, showEmptyState to MethodPermanentlyBlocked and showInfo
     * to UnsupportedOsVersion.
     */
    @Override
    public void showInstanceDeactivated() {
        // Runs before the new activity starts, so the loading indicator is already gone when the
        // error screen opens.
        dismissLoading();
        startActivity(InstanceDeactivatedActivity.createIntent(getContext()));
        // The transition override must come right after startActivity to apply to it.
        // getActivity() is null once the fragment is detached, so these callbacks need an attached
        // fragment.
        getActivity().overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    public void showSuccess() {
        dismissLoading();
        startActivity(UnsupportedAppOsVersionActivity.createIntent(getContext()));
        getActivity().overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    public void showMethodDeactivated() {
        dismissLoading();
        startActivity(MethodDeactivatedActivity.createIntent(getContext()));
        getActivity().overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    public void showInstanceNotFound() {
        dismissLoading();
        startActivity(InstanceNotFoundActivity.createIntent(getContext()));
        getActivity().overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    public void showEmptyState() {
        dismissLoading();
        startActivity(MethodPermanentlyBlockedActivity.createIntent(getContext()));
        getActivity().overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    public void showInstanceBlocked() {
        dismissLoading();
        startActivity(InstanceBlockedActivity.createIntent(getContext()));
        getActivity().overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    public void showInfo() {
        dismissLoading();
        startActivity(UnsupportedOsVersionActivity.createIntent(getContext()));
        getActivity().overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    public void showMethodTemporarilyBlocked(long seconds) {
        dismissLoading();
        // The only route that carries data: the blocking time in seconds goes into the screen's
        // intent.
        startActivity(MethodTemporarilyBlockedActivity.createIntent(getContext(), seconds));
        getActivity().overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    public void showMobileAppMethodBlocked() {
        dismissLoading();
        startActivity(MobileAppMethodBlockedActivity.createIntent(getContext()));
        getActivity().overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    public void showUnsupportedAppVersion() {
        dismissLoading();
        startActivity(UnsupportedAppVersionActivity.createIntent(getContext()));
        getActivity().overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    /**
     * Called unconditionally at the start of every route, so it runs even when nothing is loading.
     */
    protected abstract void dismissLoading();

}
