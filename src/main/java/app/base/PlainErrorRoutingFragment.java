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
     * attached when these run. Each show* callback named for a screen opens that screen; the others
     * route showSuccess to UnsupportedAppOsVersion, showEmptyState to MethodPermanentlyBlocked and
     * showInfo to UnsupportedOsVersion.
     */
    @Override
    public void showInstanceDeactivated() {
        startActivity(InstanceDeactivatedActivity.createIntent(getContext()));
        getActivity().overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    public void showSuccess() {
        startActivity(UnsupportedAppOsVersionActivity.createIntent(getContext()));
        getActivity().overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    public void showMethodDeactivated() {
        startActivity(MethodDeactivatedActivity.createIntent(getContext()));
        getActivity().overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    public void showInstanceNotFound() {
        startActivity(InstanceNotFoundActivity.createIntent(getContext()));
        getActivity().overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    public void showEmptyState() {
        startActivity(MethodPermanentlyBlockedActivity.createIntent(getContext()));
        getActivity().overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    public void showInstanceBlocked() {
        startActivity(InstanceBlockedActivity.createIntent(getContext()));
        getActivity().overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    public void showInfo() {
        startActivity(UnsupportedOsVersionActivity.createIntent(getContext()));
        getActivity().overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    public void showMethodTemporarilyBlocked(long seconds) {
        // The delay in seconds is passed through to the blocked screen.
        startActivity(MethodTemporarilyBlockedActivity.createIntent(getContext(), seconds));
        getActivity().overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    public void showMobileAppMethodBlocked() {
        startActivity(MobileAppMethodBlockedActivity.createIntent(getContext()));
        getActivity().overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

    @Override
    public void showUnsupportedAppVersion() {
        startActivity(UnsupportedAppVersionActivity.createIntent(getContext()));
        getActivity().overridePendingTransition(R.anim.anim_enter_noanim, R.anim.anim_exit_slide_down);
    }

}
