/*
 * Stacks one full-size view per registered state over the layout's own children and shows only the
 * views of the current state. Views are registered with setViewForState; any child not registered
 * counts as state 0, so the XML children act as the content.
 */
package com.solnevel.android.uikit.statusview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows one state at a time: 0 content (the children given in XML), 1 error, 2 empty, 3 loading.
 */
public class MultiStateView extends FrameLayout {

    /**
     * Keyed by state; holds at most one view per state.
     */
    private final SparseArray<View> stateViews = new SparseArray<>();
    private int viewState = 0;

    public MultiStateView(Context context) {
        super(context);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViewForState(View view, int state) {
        setViewForState(view, state, false);
    }

    /**
     * Replaces the view of that state; with switchToState it is shown at once.
     */
    public void setViewForState(View view, int state, boolean switchToState) {
        View old = stateViews.get(state);
        if (old != null) {
            // The replaced view leaves the layout so it cannot reappear on a later switch.
            removeView(old);
        }
        stateViews.put(state, view);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (switchToState) {
            setViewState(state);
        } else {
            view.setVisibility(state == viewState ? VISIBLE : GONE);
        }
    }

    public int getViewState() {
        return viewState;
    }

    public void setViewState(int state) {
        viewState = state;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // indexOfValue compares with ==, so only the exact registered instance maps to its
            // state; every other child falls back to 0.
            int childState = stateViews.indexOfValue(child) >= 0
                    ? stateViews.keyAt(stateViews.indexOfValue(child)) : 0;
            child.setVisibility(childState == state ? VISIBLE : GONE);
        }
    }
}
