/*
 * Puts the caller's adapter inside an inner adapter that adds an optional header row and footer
 * row around its items, or shows a single empty-view row when there is neither a header nor any
 * item. The view setters store a view and its params and refresh the wrapper, while an observer on
 * the caller's adapter shifts each change past the header before passing it on. A scroll listener
 * calls the load-more listener when a downward scroll nears the end. The view sets its own
 * LinearLayoutManager, and getAdapter returns the caller's adapter, not the wrapper.
 */
package com.solnevel.android.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wrap RecyclerView
 * Handle
 * * headerView
 * * footerView
 * * emptyView
 * * OnLoadMoreListener
 */
@Deprecated
public class SolnevelRecyclerView extends RecyclerView {

    /**
     * Registered on the caller's adapter; forwards its changes to wrappedAdapter with positions
     * shifted past the header row.
     */
    final DataObserver dataObserver = new DataObserver();
    final WrapperAdapter wrappedAdapter = new WrapperAdapter();

    private View emptyView;
    private ViewGroup.LayoutParams emptyParams;
    private FrameLayout emptyContainer;
    private View headerView;
    private ViewGroup.LayoutParams headerParams;
    private FrameLayout headerContainer;
    private View footerView;
    private ViewGroup.LayoutParams footerParams;
    private FrameLayout footerContainer;

    /**
     * Default params: the empty view fills the list, while header and footer default to full width
     * and their own height.
     */
    private final ViewGroup.LayoutParams matchParentParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private final ViewGroup.LayoutParams headerDefaultParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private final ViewGroup.LayoutParams footerDefaultParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * How many rows short of the end a downward scroll may stop and still trigger
     * loadMoreListener; 0 means the last row must be visible.
     */
    int loadMoreThreshold = 0;
    OnLoadMoreListener loadMoreListener;

    public interface OnLoadMoreListener {
        void onLoadMore(Adapter adapter);
    }

    public SolnevelRecyclerView(Context context) {
        super(context);
        initScrollListener();
    }

    public SolnevelRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public SolnevelRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener();
    }

    public void setLoadMoreListener(OnLoadMoreListener listener, int threshold) {
        this.loadMoreListener = listener;
        loadMoreThreshold = threshold;
    }

    private void initScrollListener() {
        // The load-more check below only runs for a LinearLayoutManager, so setting another
        // manager type later stops load-more calls.
        setLayoutManager(new LinearLayoutManager(getContext()));
        addOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls count. Example: 5 children on screen, first visible
                // position 10 and threshold 3 give 18, so the listener fires when the wrapper
                // holds 18 rows or fewer, header and footer included, and again on each further
                // scroll event while that holds.
                if (dy > 0) {
                    if (getLayoutManager() instanceof LinearLayoutManager) {
                        if (loadMoreListener != null) {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
                            int pastVisibleItems = layoutManager.getChildCount();
                            int itemCount = wrappedAdapter.getItemCount();
                            if (pastVisibleItems + layoutManager.findFirstVisibleItemPosition()
                                    + loadMoreThreshold >= itemCount) {
                                loadMoreListener.onLoadMore(getAdapter());
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public Adapter getAdapter() {
        // Returns the caller's adapter, not the wrapper the RecyclerView actually uses, so callers
        // never see the header, footer or empty rows.
        return wrappedAdapter.getWrappedAdapter();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Detaching first unregisters the RecyclerView's observer from the wrapper;
        // setWrappedAdapter calls setHasStableIds, which the support library rejects while the
        // adapter has observers.
        super.setAdapter(null);
        // The data observer moves from the old adapter to the new one, so the previous adapter no
        // longer drives this list.
        if (wrappedAdapter.getWrappedAdapter() != null) {
            wrappedAdapter.getWrappedAdapter().unregisterAdapterDataObserver(dataObserver);
        }
        wrappedAdapter.setWrappedAdapter(adapter);
        if (wrappedAdapter.getWrappedAdapter() != null) {
            wrappedAdapter.getWrappedAdapter().registerAdapterDataObserver(dataObserver);
        }
        super.setAdapter(wrappedAdapter);
    }

    public void setEmptyView(View emptyView) {
        setEmptyViewWithParams(emptyView, matchParentParams);
    }

    public void setHeaderView(View headerView) {
        setHeaderViewWithParams(headerView, headerDefaultParams);
    }

    public void setFooterView(View footerView) {
        setFooterViewWithParams(footerView, footerDefaultParams);
    }

    /**
     * Refreshes only when the view or params object differs by identity, so passing the same view
     * with a new but equal params object still refreshes; the header and footer setters follow the
     * same rule.
     */
    public void setEmptyViewWithParams(View emptyView, ViewGroup.LayoutParams params) {
        assert params != null;
        if (this.emptyView != emptyView || emptyParams != params) {
            this.emptyView = emptyView;
            this.emptyParams = params;
            wrappedAdapter.notifyDataSetChanged();
        }
    }

    public void setHeaderViewWithParams(View headerView, ViewGroup.LayoutParams params) {
        assert params != null;
        if (this.headerView != headerView || headerParams != params) {
            this.headerView = headerView;
            this.headerParams = params;
            wrappedAdapter.notifyDataSetChanged();
        }
    }

    public void setFooterViewWithParams(View footerView, ViewGroup.LayoutParams params) {
        assert params != null;
        if (this.footerView != footerView || footerParams != params) {
            this.footerView = footerView;
            this.footerParams = params;
            wrappedAdapter.notifyDataSetChanged();
        }
    }

    private class DataObserver extends AdapterDataObserver {

        @Override
        public void onChanged() {
            wrappedAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Every range from the caller's adapter is offset by one when a header row sits at
            // position 0.
            int headCount = headerView == null ? 0 : 1;
            wrappedAdapter.notifyItemRangeChanged(headCount + positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            int headCount = headerView == null ? 0 : 1;
            wrappedAdapter.notifyItemRangeChanged(headCount + positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // If the adapter now holds no more items than were inserted, it was empty before, when
            // the list may have shown the empty row instead of items, so a ranged insert would not
            // match; e.g. 0 items plus 3 inserted gives 3 <= 3 and a full refresh.
            if (wrappedAdapter.getWrappedItemCount() <= itemCount) {
                wrappedAdapter.notifyDataSetChanged();
            } else {
                int headCount = headerView == null ? 0 : 1;
                wrappedAdapter.notifyItemRangeInserted(headCount + positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            // Once the last item is gone the list may switch to the empty row, so a full refresh
            // replaces the ranged removal.
            if (wrappedAdapter.getWrappedItemCount() == 0) {
                wrappedAdapter.notifyDataSetChanged();
            } else {
                int headCount = headerView == null ? 0 : 1;
                wrappedAdapter.notifyItemRangeRemoved(headCount + positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            int headCount = headerView == null ? 0 : 1;
            // Only single-item moves are forwarded, shifted past the header; a move of any other
            // count throws.
            if (itemCount == 1) {
                wrappedAdapter
                        .notifyItemMoved(fromPosition + headCount, headCount + toPosition);
            } else {
                throw new RuntimeException("onItemRangeMoved itemCount is not 1.");
            }
        }
    }


    private class WrapperAdapter extends Adapter<ViewHolder> {

        /**
         * The caller's adapter, possibly null; the item count treats null as zero items.
         */
        Adapter wrappedAdapter;

        private void setWrappedAdapter(Adapter wrappedAdapter) {
            this.wrappedAdapter = wrappedAdapter;

            if (wrappedAdapter != null) {
                // Mirrors the caller's stable-id setting; with null the previous setting stays.
                setHasStableIds(wrappedAdapter.hasStableIds());
            }
        }

        private Adapter getWrappedAdapter() {
            return wrappedAdapter;
        }

        @Override
        public long getItemId(int position) {
            // Only item rows map to the caller's ids; header, footer and empty rows fall back to
            // the base implementation's id.
            if (wrappedAdapter != null && wrappedAdapter.hasStableIds()) {
                int headCount = headerView == null ? 0 : 1;
                int wrappedIndex = position - headCount;
                if (wrappedIndex >= 0 && wrappedIndex < getWrappedItemCount()) {
                    return wrappedAdapter.getItemId(wrappedIndex);
                }
            }
            return super.getItemId(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder of these kinds gets its own container, created with the parent's context.
            if (viewType == HEADER_VIEW_TYPE) {
                // Each container field is overwritten here, so it refers to the latest holder
                // created of that kind.
                headerContainer = new FrameLayout(parent.getContext());
                return new HeaderHolder(headerContainer);
            } else if (viewType == FOOTER_VIEW_TYPE) {
                footerContainer = new FrameLayout(parent.getContext());
                return new FooterHolder(footerContainer);
            } else if (viewType == EMPTY_VIEW_TYPE) {
                emptyContainer = new FrameLayout(parent.getContext());
                return new EmptyHolder(emptyContainer);
            }
            // Any other type comes from the caller's adapter, so its view types must differ from
            // the three constants at the end of the class.
            return wrappedAdapter == null ? null : wrappedAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Container holders are refilled on every bind with the current view and params, so a
            // view changed by a setter shows up after the refresh that setter triggers.
            if (holder instanceof HeaderHolder) {
                ((HeaderHolder) holder).replaceContent(headerView, headerParams);
            } else if (holder instanceof FooterHolder) {
                ((FooterHolder) holder).replaceContent(footerView, footerParams);
            } else if (holder instanceof EmptyHolder) {
                ((EmptyHolder) holder).replaceContent(emptyView, emptyParams);
            } else if (wrappedAdapter != null) {
                // Item positions are shifted back by the header to get the caller's index; e.g.
                // with a header, wrapper position 1 is item 0.
                int headCount = headerView == null ? 0 : 1;
                int wrappedIndex = position - headCount;
                // noinspection unchecked
                wrappedAdapter.onBindViewHolder(holder, wrappedIndex);
            }
        }

        @Override
        public int getItemCount() {
            int wrappedItemCount = getWrappedItemCount();
            // With no header and no items the list is just the empty row, or nothing if no empty
            // view is set, and the footer is not shown; with a header, zero items give header plus
            // footer.
            if (headerView == null && wrappedItemCount == 0) {
                // empty view
                return emptyView == null ? 0 : 1;
            }
            // Example: a header, 4 items and a footer give 6 rows.
            return (headerView == null ? 0 : 1) + wrappedItemCount + (footerView == null ? 0 : 1);
        }

        private int getWrappedItemCount() {
            return wrappedAdapter == null ? 0 : wrappedAdapter.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            int wrappedItemCount = getWrappedItemCount();
            // Must agree with getItemCount: in empty mode the only position, 0, is the empty row.
            if (headerView == null && wrappedItemCount == 0) {
                return EMPTY_VIEW_TYPE;
            }
            int headCount = headerView == null ? 0 : 1;
            if (position < headCount) {
                // header view type.
                return HEADER_VIEW_TYPE;
            }
            // Positions past the items can only be the footer, because getItemCount adds a row
            // there only when footerView is set.
            if (position < wrappedItemCount + headCount) {
                int wrappedIndex = position - headCount;
                return wrappedAdapter.getItemViewType(wrappedIndex);
            } else {
                return FOOTER_VIEW_TYPE;
            }
        }
    }

    /**
     * Abstract holder for header / footer / empty. To manage a container view here.
     */
    private abstract class ContainerHolder extends ViewHolder {

        FrameLayout container;

        public ContainerHolder(FrameLayout itemView) {
            super(itemView);
            container = itemView;
        }

        /**
         * Runs on each bind; a view can have only one parent, so the content is first taken out of
         * any other parent, such as an earlier holder of the same kind, and the params go on the
         * container, which is the row itself.
         */
        void replaceContent(View contentView, ViewGroup.LayoutParams params) {
            container.removeAllViews();
            if (contentView.getParent() != null && contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            container.setLayoutParams(params);
            container.addView(contentView);
        }
    }

    private class FooterHolder extends ContainerHolder {

        FooterHolder(FrameLayout itemView) {
            super(itemView);
        }
    }

    private class HeaderHolder extends ContainerHolder {

        HeaderHolder(FrameLayout itemView) {
            super(itemView);
        }

    }

    private class EmptyHolder extends ContainerHolder {

        EmptyHolder(FrameLayout itemView) {
            super(itemView);
        }

    }

    private static final int HEADER_VIEW_TYPE = 2974721;
    private static final int FOOTER_VIEW_TYPE = 8372733;
    private static final int EMPTY_VIEW_TYPE = 9497955;
}
