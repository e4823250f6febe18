/*
 * Tells a subclass to load more when a downward scroll brings a grid's last visible item near the
 * end.
 */
package com.solnevel.imagegallery.view;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore when a downward scroll brings the last visible item within threshold items of
 * the end.
 */
public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    private final GridLayoutManager layoutManager;
    private final int threshold;

    public LoadMoreScrollListener(GridLayoutManager layoutManager, int threshold) {
        this.layoutManager = layoutManager;
        this.threshold = threshold;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        // With 30 items and threshold 5 this fires from position 24 on, on every such scroll, not
        // just once.
        if (dy > 0 && lastVisible >= layoutManager.getItemCount() - 1 - threshold) {
            onLoadMore(lastVisible);
        }
    }

    public abstract void onLoadMore(int position);
}
