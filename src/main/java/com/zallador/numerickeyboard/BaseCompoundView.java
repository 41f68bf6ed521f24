package com.zallador.numerickeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Base compound view that keeps together common init code for entire compound view hierarchy
 */
public abstract class BaseCompoundView extends FrameLayout {

    public BaseCompoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The caller's third argument becomes the layout resource to inflate, and 0 is passed on
        // as the style attribute.
        this(context, attrs, 0, defStyleAttr);
    }


    private void initLayout(Context context, int layout) {
        LayoutInflater inflater = getInflater(context);
        inflateLayout(inflater, layout);
    }

    /**
     * Setup views after standard inflation with implementation of {@link BaseCompoundView#setupViews()}
     *
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // When this view comes from XML, its constructor has already inflated the child layout, so
        // subclasses can look up children here.
        setupViews();
    }

    /**
     * Method used for variables initialization from layout so we are later able to attach listeners or perform custom logic
     * Called after standard inflation of this view. See {@link BaseCompoundView#onFinishInflate()}
     */
    protected abstract void setupViews();

    public BaseCompoundView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // defStyleRes is never passed to the superclass; it is used only as the layout to inflate.
        super(context, attrs, defStyleAttr);

        initLayout(context, defStyleRes);
    }


    private static LayoutInflater getInflater(Context context) {
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void inflateLayout(LayoutInflater inflater, int layout) {
        // A non-null root means the inflated views are attached directly under this FrameLayout.
        inflater.inflate(layout, this);
    }
}
