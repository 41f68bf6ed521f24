// Stand-in for eu.inloop:androidviewmodel (not served by a registry): a fragment with a view model
// of the type named by its second generic parameter.
package eu.inloop.viewmodel.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import eu.inloop.viewmodel.AbstractViewModel;
import eu.inloop.viewmodel.IView;
import eu.inloop.viewmodel.ProxyViewHelper;
import eu.inloop.viewmodel.ViewModelHelper;

public abstract class ViewModelBaseFragment<T extends IView, R extends AbstractViewModel<T>>
        extends Fragment implements IView {

    private final ViewModelHelper<T, R> viewModelHelper = new ViewModelHelper<>();

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<R> viewModelClass = getViewModelClass();
        if (viewModelClass == null) {
            viewModelClass = (Class<R>) ProxyViewHelper.getGenericType(getClass(), AbstractViewModel.class);
        }
        viewModelHelper.onCreate(requireActivity(), savedInstanceState, viewModelClass, getArguments());
    }

    /** The view model class; null reads it from the generic parameter. */
    @Nullable
    public Class<R> getViewModelClass() {
        return null;
    }

    /** Binds this fragment (as T) to its model. */
    public void setModelView(T view) {
        viewModelHelper.setView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        viewModelHelper.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        viewModelHelper.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        viewModelHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        viewModelHelper.onDestroyView(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        viewModelHelper.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void removeViewModel() {
        viewModelHelper.removeViewModel(getActivity());
    }

    public R getViewModel() {
        return viewModelHelper.getViewModel();
    }

    public ViewModelHelper<T, R> getViewModelHelper() {
        return viewModelHelper;
    }
}
