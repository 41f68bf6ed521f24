// Stand-in for eu.inloop:androidviewmodel (not served by a registry): an activity with a view model
// of the type named by its second generic parameter.
package eu.inloop.viewmodel.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import eu.inloop.viewmodel.AbstractViewModel;
import eu.inloop.viewmodel.IView;
import eu.inloop.viewmodel.ProxyViewHelper;
import eu.inloop.viewmodel.ViewModelHelper;

public abstract class ViewModelBaseActivity<T extends IView, R extends AbstractViewModel<T>>
        extends AppCompatActivity implements IView {

    private final ViewModelHelper<T, R> viewModelHelper = new ViewModelHelper<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<R> viewModelClass = getViewModelClass();
        if (viewModelClass == null) {
            viewModelClass = (Class<R>) ProxyViewHelper.getGenericType(getClass(), AbstractViewModel.class);
        }
        viewModelHelper.onCreate(this, savedInstanceState, viewModelClass,
                getIntent() != null ? getIntent().getExtras() : null);
    }

    /** The view model class; null reads it from the generic parameter. */
    @Nullable
    public Class<R> getViewModelClass() {
        return null;
    }

    /** Binds this screen (as T) to its model. */
    public void setModelView(T view) {
        viewModelHelper.setView(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        viewModelHelper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        viewModelHelper.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        viewModelHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        viewModelHelper.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void removeViewModel() {
        viewModelHelper.removeViewModel(this);
    }

    public R getViewModel() {
        return viewModelHelper.getViewModel();
    }

    public ViewModelHelper<T, R> getViewModelHelper() {
        return viewModelHelper;
    }
}
