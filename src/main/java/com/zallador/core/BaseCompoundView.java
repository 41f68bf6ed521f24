/*
 * Base LinearLayout for compound views. Every constructor chains down to the three-argument one,
 * which sets the orientation to horizontal. Subclasses add child layouts with inflateAndAddView
 * and do their setup in onViewsInflated, which runs after the XML holding this view has been
 * inflated.
 */
package com.zallador.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Base class for all custom compound views. To use this you need to implement all abstract methods
 * in your compound view.
 */
public abstract class BaseCompoundView extends LinearLayout {


    private static final String simpleName = BaseCompoundView.class.getSimpleName();

    public BaseCompoundView(Context context) {
        this(context, null);
    }

    public BaseCompoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCompoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initOrientation();
    }

    private static LayoutInflater getInflater(Context context) {
        return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    /**
     * Inflates without a parent, so the layout root's own layout_* attributes are dropped and
     * addView gives the child default LinearLayout parameters. The view is returned so callers can
     * look up its children.
     */
    public View inflateAndAddView(Context context, int layoutId ) {
        LayoutInflater inflater = getInflater(context);
        View view = inflateLayout(inflater, layoutId);
        addView(view);
        return view;
    }

    private View inflateLayout(LayoutInflater inflater, int layoutId) {
        return inflater.inflate(layoutId, null);
    }

    private void initOrientation() {
        setOrientation(HORIZONTAL);
    }
    protected abstract void onViewsInflated();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        onViewsInflated();

    }


}
