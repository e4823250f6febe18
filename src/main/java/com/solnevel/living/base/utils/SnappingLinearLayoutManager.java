/*
 * smoothScrollToPosition hands each request to an inner scroller. That scroller takes its
 * direction from this manager, keeps the parent's speed, and bounds how long long scrolls take.
 */
package com.solnevel.living.base.utils;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * LinearLayoutManager whose smooth scroll snaps the target item to the start.
 */
public class SnappingLinearLayoutManager extends LinearLayoutManager {

    public SnappingLinearLayoutManager(Context context) {
        super(context);
    }

    public SnappingLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is made for each call; startSmoothScroll stops any smooth scroll already
        // running before starting this one.
        RecyclerView.SmoothScroller smoothScroller = new SnappingSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private class SnappingSmoothScroller extends LinearSmoothScroller {

        SnappingSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Delegates to the outer manager, which works out the direction toward the target from
            // its orientation and reverse-layout setting.
            return SnappingLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return super.calculateSpeedPerPixel(displayMetrics);
        }

        /**
         * Caps the passed distance at 2000 before handing it to the parent
         */
        @Override
        protected int calculateTimeForScrolling(int dx) {
            // Example: 500 passes as 500, and 5000 becomes 2000. Values below the cap, including
            // negatives, pass unchanged.
            int distance = 2000;
            if (dx <= distance) {
                distance = dx;
            }
            // The parent's scroll time grows with distance, so capping dx limits how long a long
            // scroll takes.
            return super.calculateTimeForScrolling(distance);
        }

        @Override
        protected int getVerticalSnapPreference() {
            // Only the vertical preference is overridden, so horizontal layouts keep the parent's
            // default snapping.
            return SNAP_TO_START;
        }
    }

}
