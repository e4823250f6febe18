/*
 * Makes an image view that takes clicks and draws its icon centred at its own size, unscaled, as
 * the toolbar's buttons need.
 */
package com.solnevel.android.uikit.toolbar;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An icon button of a toolbar.
 */
public class ToolbarButton extends AppCompatImageView {

    public ToolbarButton(Context context) {
        this(context, null);
    }

    public ToolbarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setScaleType(ScaleType.CENTER);
    }
}
