/*
 * Runs the adapter's near-end load check against the stored layout manager, which must be a
 * LinearLayoutManager.
 */
package com.solnevel.android.uikit;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

class LoadMoreScrollTask implements Runnable {
  RecyclerView.LayoutManager layoutManager;
  LoadMoreAdapter adapter;

  @Override
  public void run() {
    adapter.scrollListener.loadMoreIfNeeded((LinearLayoutManager) layoutManager);
  }
}
