/*
 * A FrameLayout that, while touchEventEnabled is false, intercepts every touch so its children
 * receive none; the events go to this layout's own touch handling instead.
 */
package com.solnevel.android.uikit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** Keeps all touch events from the children if disabled. */
@SuppressWarnings("WeakerAccess")
public class TouchEventFrameLayout extends FrameLayout {
    /**
     * Public and also settable through setTouchEventEnabled; the value is read each time
     * onInterceptTouchEvent is consulted.
     */
    public boolean touchEventEnabled = true;

    public TouchEventFrameLayout(Context context) {
        this(context, null);
    }

    public TouchEventFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchEventFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!touchEventEnabled) {
            // Returning true steals the gesture from the children, and they get a cancel event for
            // any touch already in progress.
            return true;
        }

        return super.onInterceptTouchEvent(event);
    }

    public void setTouchEventEnabled(boolean enabled) {
        touchEventEnabled = enabled;
    }
}
