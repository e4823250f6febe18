/*
 * A FrameLayout wrapping a ViewPager whose adapter serves the views held in pages, adding each to
 * the pager and removing it as the pager asks. setPages replaces those views and the data list and
 * sets a click listener on each view. setBannerAdapter builds one ImageView for each item of the
 * current data and passes them through setPages. A click reaches the listener with the page, its
 * data item and its position, read from data at click time.
 */
package com.solnevel.android.uikit.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipeable pages: views given as they are, or one image page (V) an item, bound by the adapter.
 */
public class BannerView<V extends View, T> extends FrameLayout {

    public interface BannerAdapter<V, T> {
        void bindItem(V itemView, T item, int position);
    }

    public interface OnBannerItemClickListener<V, T> {
        void onBannerItemClick(V itemView, T item, int position);
    }

    private final ViewPager pager;
    /**
     * The page views in pager order; each view also serves as its own page key.
     */
    private final List<View> pages = new ArrayList<>();
    /**
     * The item at each position; it may be shorter than pages, and it is never null because both
     * setters substitute an empty list.
     */
    private List<T> data = new ArrayList<>();
    private OnBannerItemClickListener<V, T> clickListener;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the key, so an identity check matches
                // a page to its view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // Returning POSITION_NONE for every page makes notifyDataSetChanged rebuild all
                // pages, so a replaced list shows even when the count is unchanged.
                return POSITION_NONE;
            }
        });
    }

    /**
     * Shows these views as the pages; data, when given, holds the item of each page.
     */
    public void setPages(List<View> views, List<T> data) {
        this.data = data != null ? data : new ArrayList<T>();
        pages.clear();
        for (int i = 0; i < views.size(); i++) {
            final int position = i;
            final View page = views.get(i);
            // This replaces any click listener the view already had.
            page.setOnClickListener(new OnClickListener() {
                @Override
                @SuppressWarnings("unchecked")
                public void onClick(View v) {
                    // data is read at click time, so a later setData changes the item a click
                    // reports. A page with no item at its position is ignored; with three views
                    // and two items, a tap on the third does nothing.
                    if (clickListener != null && position < BannerView.this.data.size()) {
                        clickListener.onBannerItemClick((V) page, BannerView.this.data.get(position), position);
                    }
                }
            });
            pages.add(page);
        }
        pager.getAdapter().notifyDataSetChanged();
    }

    public void setData(List<T> data) {
        // Only the items change; the pages stay until setPages or setBannerAdapter runs.
        this.data = data != null ? data : new ArrayList<T>();
    }

    /**
     * Makes an image page for each item of the data and has the adapter bind it.
     */
    @SuppressWarnings("unchecked")
    public void setBannerAdapter(BannerAdapter<V, T> adapter) {
        List<View> views = new ArrayList<>();
        // Pages are built from data as it stands, so setData must come first; with empty data the
        // banner ends up with no pages.
        for (int i = 0; i < data.size(); i++) {
            // The cast is unchecked, so V has to be ImageView or a supertype of it for the
            // adapter's use of the page to hold.
            V page = (V) new ImageView(getContext());
            adapter.bindItem(page, data.get(i), i);
            views.add(page);
        }
        setPages(views, data);
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener<V, T> listener) {
        this.clickListener = listener;
    }
}
