// Stand-in for eu.inloop:androidviewmodel (not served by a registry): ties one view model to the
// lifecycle of one activity or fragment. The model outlives a recreation of its screen (it is found
// again by the id kept in the saved state) and is dropped when the screen goes for good.
package eu.inloop.viewmodel;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ViewModelHelper<T extends IView, R extends AbstractViewModel<T>> {

    private static final String STATE_MODEL_ID = "eu.inloop.viewmodel.id";
    /** Models alive in this process, by id. */
    private static final Map<String, AbstractViewModel<?>> MODELS = new HashMap<>();

    @Nullable
    private String modelId;
    @Nullable
    private R viewModel;
    private boolean stateSaved;

    /**
     * Finds the model this screen had before it was recreated, or makes a new one of
     * {@code viewModelClass} and calls its onCreate(arguments, savedInstanceState).
     */
    @SuppressWarnings("unchecked")
    public void onCreate(@NonNull Activity activity, @Nullable Bundle savedInstanceState,
                         @Nullable Class<? extends AbstractViewModel<T>> viewModelClass,
                         @Nullable Bundle arguments) {
        if (viewModelClass == null) {
            // a screen without a model
            viewModel = null;
            return;
        }
        stateSaved = false;
        modelId = savedInstanceState != null ? savedInstanceState.getString(STATE_MODEL_ID) : null;
        R model = null;
        synchronized (MODELS) {
            if (modelId != null) {
                AbstractViewModel<?> found = MODELS.get(modelId);
                if (viewModelClass.isInstance(found)) {
                    model = (R) found;
                }
            }
            if (model == null) {
                modelId = UUID.randomUUID().toString();
                try {
                    model = (R) viewModelClass.newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new RuntimeException("Cannot create " + viewModelClass.getName(), e);
                }
                MODELS.put(modelId, model);
                model.onCreate(arguments, savedInstanceState);
            }
        }
        viewModel = model;
    }

    /** Binds the view to the model; a screen without a model has nothing to bind. */
    public void setView(@NonNull T view) {
        if (viewModel == null) {
            // a screen without a model
            return;
        }
        viewModel.onBindView(view);
    }

    public void onStart() {
        if (viewModel != null) {
            viewModel.onStart();
        }
    }

    public void onStop() {
        if (viewModel != null) {
            viewModel.onStop();
        }
    }

    public void onSaveInstanceState(@NonNull Bundle bundle) {
        if (viewModel != null) {
            bundle.putString(STATE_MODEL_ID, modelId);
            viewModel.onSaveInstanceState(bundle);
            stateSaved = true;
        }
    }

    public void onDestroyView(@NonNull Fragment fragment) {
        if (viewModel == null) {
            return;
        }
        viewModel.clearView();
        Activity activity = fragment.getActivity();
        if (activity != null && activity.isFinishing()) {
            removeViewModel(activity);
        }
    }

    public void onDestroy(@NonNull Fragment fragment) {
        if (viewModel == null) {
            return;
        }
        Activity activity = fragment.getActivity();
        if ((activity != null && (activity.isFinishing() || !activity.isChangingConfigurations()))
                || (fragment.isRemoving() && !stateSaved)) {
            removeViewModel(activity);
        }
        viewModel = null;
    }

    public void onDestroy(@NonNull Activity activity) {
        if (viewModel == null) {
            return;
        }
        viewModel.clearView();
        if (activity.isFinishing() || !activity.isChangingConfigurations()) {
            removeViewModel(activity);
        }
        viewModel = null;
    }

    /** Drops the model for good: it is forgotten and told onDestroy. */
    public void removeViewModel(@Nullable Activity activity) {
        if (viewModel == null) {
            return;
        }
        synchronized (MODELS) {
            if (MODELS.remove(modelId) == null) {
                return;
            }
        }
        viewModel.clearView();
        viewModel.onDestroy();
    }

    @Nullable
    public R getViewModel() {
        return viewModel;
    }
}
