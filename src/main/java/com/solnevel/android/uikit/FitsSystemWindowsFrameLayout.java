package com.solnevel.android.uikit;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * This customized {@link FrameLayout} re-applies the last received system window insets
 * whenever a view is added.
 */
public class FitsSystemWindowsFrameLayout extends FrameLayout {

    private Rect systemInsets = new Rect();
    private Rect contentInsets = new Rect();

    public FitsSystemWindowsFrameLayout(Context context) {
        super(context);
    }

    public FitsSystemWindowsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitsSystemWindowsFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stores a copy of the incoming insets so addView can apply them again later.
     */
    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // keep system insets
        systemInsets.set(insets);

        // The superclass may change the rect, so it is saved before this call.
        super.fitSystemWindows(insets);
        // Returning false leaves the insets unconsumed, so dispatch continues past this view.
        return false;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        // apply a copy of the saved system insets again for the newly added view
        contentInsets.set(systemInsets);
        // Passing contentInsets keeps systemInsets intact even if this call alters the rect.
        // Before any insets arrive, an empty rect is applied.
        super.fitSystemWindows(contentInsets);
    }

}
