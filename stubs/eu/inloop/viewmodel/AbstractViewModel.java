// Stand-in for eu.inloop:androidviewmodel (not served by a registry): the model behind a screen,
// kept across the recreation of its activity or fragment.
package eu.inloop.viewmodel;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;

public abstract class AbstractViewModel<T extends IView> {

    @Nullable
    private T view;
    @Nullable
    private T noOpView;
    @Nullable
    private Class<?> lastViewClass;

    /**
     * Called once, when the model is made.
     *
     * @param arguments          the activity's intent extras or the fragment's arguments
     * @param savedInstanceState the state saved by {@link #onSaveInstanceState(Bundle)}, if any
     */
    public void onCreate(@Nullable Bundle arguments, @Nullable Bundle savedInstanceState) {
    }

    public void onBindView(@NonNull T view) {
        this.view = view;
        if (view.getClass() != lastViewClass) {
            lastViewClass = view.getClass();
            noOpView = null;
        }
    }

    /** The bound view, or null while none is bound. */
    @Nullable
    public T getView() {
        return view;
    }

    /** The bound view, or, while none is bound, a view whose methods do nothing. Never null. */
    @NonNull
    @SuppressWarnings("unchecked")
    public T getViewOptional() {
        if (view != null) {
            return view;
        }
        if (noOpView == null) {
            Set<Class<?>> interfaces = ProxyViewHelper.interfacesOf(
                    ProxyViewHelper.getGenericType(getClass(), IView.class));
            interfaces.addAll(ProxyViewHelper.interfacesOf(lastViewClass));
            interfaces.add(IView.class);
            noOpView = (T) ProxyViewHelper.noOpView(getClass().getClassLoader(), interfaces);
        }
        return noOpView;
    }

    public void clearView() {
        view = null;
    }

    public void onSaveInstanceState(@NonNull Bundle bundle) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /** Called once, when the model is dropped for good. */
    public void onDestroy() {
    }
}
