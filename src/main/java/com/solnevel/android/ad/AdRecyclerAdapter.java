/*
 * Gives SolnevelAdView items their own row kind in a LoadMoreAdapter list and leaves every other
 * row to the parent class. getItemViewType tags ad items with -2000, and onCreateViewHolder
 * inflates a LinearLayout wrapper for that tag. AdViewHolder.bind then moves the item's ad view
 * into the wrapper at index 0 and either starts its first load or resumes its refresh.
 */
package com.solnevel.android.ad;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solnevel.android.ad.R;
import com.solnevel.android.uikit.LoadMoreAdapter;

/**
 * Gives SolnevelAdView items their own row type, wrapping the ad in a LinearLayout. Every other item
 * is handled by LoadMoreAdapter.
 */
public class AdRecyclerAdapter extends LoadMoreAdapter {
  protected Context context;

  private int extraLayoutRes = 0;

  protected AdRecyclerAdapter(Context context, OnLoadMoreListener l, boolean canLoadMore, boolean restart) {
    super(l, canLoadMore, restart);
    this.context = context;
  }

  public AdRecyclerAdapter(Context context, OnLoadMoreListener l) {
    this(context, l, true, true);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The nad_ad_view_holder root must be a LinearLayout, because it is cast here and in bind.
    // When extraLayoutRes is non-zero, the extra view is added only here, once per holder, and
    // stays behind the ad slot.
    if (viewType == -2000) {
      View itemView = LayoutInflater.from(context).inflate(R.layout.nad_ad_view_holder, parent, false);
      if (extraLayoutRes != 0) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout wrapperView = (LinearLayout) itemView;
        View extraView = inflater.inflate(extraLayoutRes, wrapperView, false);
        wrapperView.addView(extraView);
      }
      return new AdViewHolder(itemView);
    }
    return super.onCreateViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof AdViewHolder) {
      ((AdViewHolder) holder).bind(position);
    } else {
      super.onBindViewHolder(holder, position);
    }
  }

  @Override
  public int getItemViewType(int position) {
    Object item = getItem(position);
    // ad items get their own view type
    if (item instanceof SolnevelAdView) {
      return -2000;
    }
    return super.getItemViewType(position);
  }

  private class AdViewHolder extends RecyclerView.ViewHolder {

    private AdViewHolder(View itemView) {
      super(itemView);
    }

    public void bind(int position) {
      LinearLayout wrapperView = (LinearLayout) itemView;
      SolnevelAdView adView = (SolnevelAdView) getItem(position);

      int previousChildCount;

      // The same ad view can still sit in another wrapper from an earlier bind, and a view can
      // have only one parent. So it is stopped and detached before it is added here.
      if (adView.getParent() != null) {
        LinearLayout parentWrapper = (LinearLayout) adView.getParent();
        adView.stopRefresh();
        parentWrapper.removeView(adView);
      }

      // The wrapper holds the ad at index 0, plus the extra view when there is one. Example with
      // an extra view: the first bind sees 1 child rather than 2, so nothing is removed. Rebinding
      // with another ad sees 2 children, so the old ad at index 0 is stopped and dropped.
      if (extraLayoutRes == 0) {
        previousChildCount = 1;
      } else {
        previousChildCount = 2;
      }

      if (wrapperView.getChildCount() == previousChildCount) {
        ((SolnevelAdView) wrapperView.getChildAt(0)).stopRefresh();
        wrapperView.removeViewAt(0);
      }

      LinearLayout.LayoutParams adLayoutParams = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      wrapperView.addView(adView, 0, adLayoutParams);

      // An ad that was never requested gets its first load; otherwise only its refresh resumes.
      if (!adView.isLoadRequested()) {
        adView.reloadAd();
      } else {
        adView.startRefresh();
      }
    }
  }
}
