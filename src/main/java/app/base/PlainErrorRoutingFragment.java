package app.base;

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
 * Fragment which extends ViewModelFragment and
 * implements BaseView methods and routes flows to correct error screens.
 * @param <T> IView
 * @param <S> ErrorHandlingViewModel
 */
public abstract class PlainErrorRoutingFragment<T extends BaseView, S extends ErrorHandlingViewModel<T>>
        extends ViewModelFragment<T, S> implements BaseView {

    /**
     * The routes match ErrorRoutingFragment one for one, with the same slide-down exit, but
     * nothing is dismissed first. getActivity() must be non-null, so the fragment has to be
     * attached when these run. The routes are: showTimeout to InstanceDeactivated, showSuccess to
     * UnsupportedAppOsVersion, showWarning to MethodDeactivated, hideKeyboard to InstanceNotFound,
     * showEmptyState to MethodPermanentlyBlocked, onRetry to InstanceBlocked, showInfo to
     * UnsupportedOsVersion, navigateBack to MobileAppMethodBlocked, and closeScreen to
     * UnsupportedAppVersion.
     */
    @Override
    public void showTimeout() {
        startActivity(InstanceDeactivatedActivity.createIntent(getContext()));
        getActivity().overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    public void showSuccess() {
        startActivity(UnsupportedAppOsVersionActivity.createIntent(getContext()));
        getActivity().overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    public void showWarning() {
        startActivity(MethodDeactivatedActivity.createIntent(getContext()));
        getActivity().overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    public void hideKeyboard() {
        startActivity(InstanceNotFoundActivity.createIntent(getContext()));
        getActivity().overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    public void showEmptyState() {
        startActivity(MethodPermanentlyBlockedActivity.createIntent(getContext()));
        getActivity().overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    public void onRetry() {
        startActivity(InstanceBlockedActivity.createIntent(getContext()));
        getActivity().overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    public void showInfo() {
        startActivity(UnsupportedOsVersionActivity.createIntent(getContext()));
        getActivity().overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    public void showDelay(long seconds) {
        // The delay in seconds is passed through to the blocked screen.
        startActivity(MethodTemporarilyBlockedActivity.createIntent(getContext(), seconds));
        getActivity().overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    public void navigateBack() {
        startActivity(MobileAppMethodBlockedActivity.createIntent(getContext()));
        getActivity().overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    public void closeScreen() {
        startActivity(UnsupportedAppVersionActivity.createIntent(getContext()));
        getActivity().overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

}
