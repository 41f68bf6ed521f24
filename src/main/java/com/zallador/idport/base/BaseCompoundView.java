package com.zallador.idport.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

/**
 * A compound view that inflates its layout in the constructor and binds its views via ButterKnife<br>
 * Derived classes pass the layoutId to the constructor, which inflates it with {@link #inflateLayout(int)}<br>
 * then {@link ButterKnife} will inject all {@link butterknife.BindView} marked views automatically
 * <br>
 * If you want to execute some specific code only after the {@link ButterKnife} has bound the views<br>
 * override {@link #onViewBound()} method, which is called after the views were injected
 */
public abstract class BaseCompoundView extends FrameLayout {

    protected LayoutInflater inflater;
    protected Context context;

    /**
     * Inflation happens here, before onFinishInflate, so the children already exist when binding
     * runs. A view created in code, not from XML, never gets onFinishInflate, so its fields stay
     * unbound.
     */
    public BaseCompoundView(Context context, AttributeSet attrs, int layoutId) {
        super(context, attrs);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        inflateLayout(layoutId);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Edit mode is the layout preview: binding and onViewBound are skipped there.
        if (!isInEditMode()) {
            ButterKnife.bind(this);
            onViewBound();
        }
    }

    /**
     * Children attach directly to this FrameLayout as their root.
     */
    protected void inflateLayout(int layoutId) {
        inflater.inflate(layoutId, this);
    }

    /** Called after the views have been bound by {@link ButterKnife} (not in edit mode) */
    public void onViewBound() {

    }
}
