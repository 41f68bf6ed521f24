/*
 * A base DialogFragment that forwards its lifecycle callbacks to a ViewModelHelper, which creates
 * or restores the view model and attaches the fragment as its view. The view model class comes
 * from getViewModelClass or, when that returns null, from the subclass's generic parameter. The
 * fragment registers itself as the view in onViewCreated, and the dialog is widened to full width
 * on each resume.
 */
package app.online;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import butterknife.Unbinder;

import eu.inloop.viewmodel.AbstractViewModel;
import eu.inloop.viewmodel.IView;
import eu.inloop.viewmodel.ProxyViewHelper;
import eu.inloop.viewmodel.ViewModelHelper;

/**
 * Abstract {@link DialogFragment} bound to a view model.
 *
 * @param <T> {@link IView} - type of the view - the implementing fragment
 * @param <R> {@link AbstractViewModel<T>} - the presenter of this view
 */
public abstract class ViewModelDialogFragment<T extends IView, R extends AbstractViewModel<T>> extends DialogFragment implements IView {

    /**
     * Owns the view model binding; every lifecycle override below delegates to it.
     */
    private final ViewModelHelper<T, R> viewModelHelper = new ViewModelHelper<>();
    protected Unbinder unbinder;

    /**
     * Sets the dialog window to full width and content height; called from onResume, so it is
     * applied again each time the dialog resumes.
     */
    private void setFullWidthDialog() {
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fall back to the view model type from the generic parameter
        Class<R> viewModelClass = getViewModelClass();
        if (viewModelClass == null) {
            // Unchecked cast of the type that ProxyViewHelper finds for AbstractViewModel in this
            // subclass's generic declaration.
            viewModelClass = (Class<R>) ProxyViewHelper.getGenericType(getClass(), AbstractViewModel.class);
        }

        getViewModelHelper().onCreate(getActivity(), savedInstanceState, viewModelClass, getArguments());
    }

    @Override
    public void onDestroy() {
        getViewModelHelper().onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The helper detaches the view before the fragment's view and the ButterKnife bindings are
        // released.
        getViewModelHelper().onDestroyView(this);
        super.onDestroyView();

        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setFullWidthDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getViewModelHelper().onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        getViewModelHelper().onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        getViewModelHelper().onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unchecked cast: the subclass must itself implement T.
        setModelView((T) this);
    }

    public R getViewModel() {
        return getViewModelHelper().getViewModel();
    }

    /**
     * Return an {@link AbstractViewModel} class for this view.
     *
     * @return A class of the view model
     */
    public Class<R> getViewModelClass() {
        // Returning null makes onCreate resolve the class from the generic parameter; a subclass
        // can override this to name the class explicitly.
        return null;
    }

    public ViewModelHelper<T, R> getViewModelHelper() {
        return viewModelHelper;
    }

    @Override
    public void removeViewModel() {
        viewModelHelper.removeViewModel(getActivity());
    }

    protected void setModelView(T view) {
        getViewModelHelper().setView(view);
    }
}
