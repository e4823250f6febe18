package com.solnevel.android.uikit.toolbar;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The bar the screens put at their top; the buttons inside it come from the layout.
 */
public class BaseToolbar extends RelativeLayout {

    public BaseToolbar(Context context) {
        this(context, null);
    }

    public BaseToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShadowShown(true);
    }

    /**
     * The shadow is the bar's elevation.
     */
    public void setShadowShown(boolean shown) {
        ViewCompat.setElevation(this, shown ? 4 * getResources().getDisplayMetrics().density : 0);
    }
}
