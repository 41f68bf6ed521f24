/*
 * Base fragment that hands itself to its view model as the view once its views exist, and releases
 * the Unbinder when they are destroyed.
 */
package app.base;

import android.os.Bundle;
import android.view.View;

import butterknife.Unbinder;

import eu.inloop.viewmodel.AbstractViewModel;
import eu.inloop.viewmodel.IView;
import eu.inloop.viewmodel.base.ViewModelBaseFragment;

/**
 * ViewModelBaseFragment that registers itself as the model's view and unbinds its views on destroy.
 */
public abstract class ViewModelFragment<T extends IView, R extends AbstractViewModel<T>>
        extends ViewModelBaseFragment<T, R> {

    protected Unbinder viewUnbinder;
    protected long argumentId = 0;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The subclass must have set viewUnbinder by now, as it is used without a null check.
        viewUnbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This cast needs the subclass to implement T.
        setModelView((T) this);
    }
}
