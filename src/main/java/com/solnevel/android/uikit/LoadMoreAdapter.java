/*
 * Wraps a RecyclerView list with one footer row, and asks a listener for the next page when the
 * user nears the end. The footer shows loading, a tap-to-retry failure, or a no-more-results
 * message. The items list and a LoadState decide the row count and the footer's view type;
 * setItems, replaceItems and appendItems change both, and setLoadFailed reports a failed page.
 * Loading starts from the scroll listener added on attach, from the check posted after
 * replaceItems, or from a tap on the failure footer. Each of these first switches the state to
 * STATE_LOADING, so it fires once until the caller reports the result.
 */
package com.solnevel.android.uikit;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Space;

import java.util.ArrayList;
import java.util.List;
import com.solnevel.living.base.utils.CommonUtils;

/**
 * A RecyclerView.Adapter which adds a bottom loading view (feet), to the list of items
 * Attention: This adapter only works with the following layout managers:
 *  LinearLayoutManager (vertical/horizontal)
 *  GridLayoutManager
 */
public class LoadMoreAdapter extends RecyclerView.Adapter {

    /**
     * Holds only the data rows; the footer is not stored and sits at position items.size().
     */
    private final List<Object> items = new ArrayList<>();

    private OnLoadMoreListener loadMoreListener;
    /**
     * Created only when a load-more listener is given; LoadMoreScrollTask reads it directly.
     */
    ScrollListener scrollListener;
    private RecyclerView recyclerView;
    /**
     * Optional footer layouts; while one is null, the library's default layout is inflated for
     * that footer.
     */
    private Integer loadingLayoutRes;
    private Integer loadFailedLayoutRes;
    private Integer noMoreLayoutRes;

    private boolean loading;
    private LoadState loadState;

    class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Loading only starts from IDLE with items present, so a page that is already loading,
            // has failed, or is the last one is not requested again by scrolling.
            if (loading || items.isEmpty() || loadState.getState() != LoadState.STATE_IDLE) return;
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            // GridLayoutManager extends LinearLayoutManager, so grids are covered too; other
            // layout managers never trigger loading from scroll.
            if (lm instanceof LinearLayoutManager) {
                LinearLayoutManager llm = (LinearLayoutManager) lm;
                final boolean reverse = llm.getReverseLayout();
                // Only scrolling toward the list end counts: a positive dy for a normal layout, a
                // negative dy for a reversed one.
                if ((!reverse && dy > 0) || (reverse && dy < 0)) {
                    loadMoreIfNeeded(llm);
                }
            }
        }

        public void loadMoreIfNeeded(LinearLayoutManager llm) {
            int lastVisibleItemPosition = llm.getChildCount();
            int totalItemCount = llm.getItemCount();
            // Uses the count of laid-out children, not a position. With 20 items plus a footer (21
            // rows), a first visible position of 15 and 5 children give 5 + 15 + 1 = 21 >= 21, so
            // loading starts.
            if (lastVisibleItemPosition
                    + llm.findFirstVisibleItemPosition() + 1 >= totalItemCount) {
                // The state changes before the callback so later scroll events return early. No
                // notify is needed because IDLE already shows the same loading footer.
                loadState.setState(LoadState.STATE_LOADING);
                loadMoreListener.onLoadMore();
            }
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;

        private LoadingViewHolder(View v) {
            super(v);
            // Only the default layout is looked up for pb_loading; with a custom layout
            // progressBar stays null and bind does nothing.
            if (loadingLayoutRes == null) {
                progressBar = (ProgressBar) v.findViewById(R.id.pb_loading);
            }
        }

        public void bind() {
            if (progressBar != null) {
                int color = ContextCompat.getColor(itemView.getContext(),
                        R.color.nr_blue_primary);
                progressBar.getIndeterminateDrawable().setColorFilter(
                        color, PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    private class LoadFailedViewHolder extends RecyclerView.ViewHolder {
        private LoadFailedViewHolder(View v) {
            super(v);
        }

        public void bind() {
            // Tapping retries: the state goes to LOADING with a notify, so the footer is rebuilt
            // as the loading view, and then the listener is asked for the page again.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadMoreListener != null && !loading) {
                        setLoadState(LoadState.STATE_LOADING, true);
                        loadMoreListener.onLoadMore();
                    }
                }
            });
        }
    }

    private class NoMoreViewHolder extends RecyclerView.ViewHolder {
        private NoMoreViewHolder(View v) {
            super(v);
        }

        public void bind() {}
    }

    /**
     * Without a listener no scroll listener is made and the state starts at STATE_NO_MORE. The
     * public no-listener constructors also pass loadMoreAllowed false, so the loading and failure
     * footers never appear for them.
     */
    protected LoadMoreAdapter(OnLoadMoreListener loadMoreListener,
            boolean loadMoreAllowed, boolean noMoreAllowed) {
        if (loadMoreListener != null) {
            this.loadMoreListener = loadMoreListener;
            scrollListener = new ScrollListener();
            loadState = new LoadState(LoadState.STATE_IDLE, loadMoreAllowed, noMoreAllowed);
        } else {
            loadState = new LoadState(LoadState.STATE_NO_MORE, loadMoreAllowed, noMoreAllowed);
        }
    }

    public LoadMoreAdapter() {
        this(null, false, true);
    }

    public LoadMoreAdapter(boolean showNoMore) {
        this(null, false, showNoMore);
    }

    public LoadMoreAdapter(OnLoadMoreListener loadMoreListener) {
        this(loadMoreListener, true, true);
    }

    public LoadMoreAdapter(OnLoadMoreListener loadMoreListener, boolean showNoMore) {
        this(loadMoreListener, true, showNoMore);
    }

    /**
     * This method can be used to initialize the adapter with list of items.
     * You can also use this method to change the adapter with a new list of items.
     *
     * @param items the list of items to be displayed in the adapter.
     * @param more  true when these are the last items to load.
     */
    public void setItems(List<?> items, boolean more) {
        replaceItems(null, items, more);
    }


    public void replaceItems(List<?> items1, List<?> items2, boolean more) {
        // Clears the list, then adds both lists in order; null or empty lists add nothing.
        loading = false;
        this.items.clear();
        if (items1 != null && !items1.isEmpty()) {
            this.items.addAll(items1);
        }
        if (items2 != null && !items2.isEmpty()) {
            this.items.addAll(items2);
        }
        // Updates the state without its own notify, since the full notifyDataSetChanged follows.
        setHasMore(more);
        notifyDataSetChanged();
        // Only a replace rechecks after layout whether the loading footer is already on screen,
        // because a short first page may not fill the view and no scroll would follow.
        checkLoadMore();
    }

    public void appendItems(List<?> items, boolean more) {
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        // Unlike replaceItems, no post-layout check follows an append.
        setHasMore(more);
        notifyDataSetChanged();
    }

    /**
     * Retrieve an item from the adapter.
     *
     * @param position the position of the item in the list
     * @return item
     */
    public Object getItem(int position) {
        // Positions outside the data rows, including the footer slot, return null.
        if (position < 0 || position >= items.size()) return null;
        return items.get(position);
    }

    /**
     * Retrieve the list of items from the adapter.
     *
     * @return list of items.
     */
    public List<Object> getItems() {
        // Returns the live backing list; changes made through it are not announced to the
        // RecyclerView.
        return items;
    }

    public void setLoadFailed() {
        // Ignored when there is no listener; otherwise the footer becomes the tap-to-retry view.
        if (loadMoreListener != null) {
            setLoadState(LoadState.STATE_FAILED, true);
        }
    }

    public void setLoadMoreEnabled(boolean enabled) {
        // Disabling hides the footer row through hasFooter without touching the state, so enabling
        // again brings back the same footer.
        if (loadState != null && enabled != loadState.isEnabled()) {
            loadState.setEnabled(enabled);
            notifyDataSetChanged();
        }
    }

    /**
     * Callers pass whether the page just loaded was the last one.
     */
    protected void setHasMore(boolean lastPage) {
        // false keeps loading open (IDLE) and true ends it (NO_MORE); neither call notifies.
        if (!lastPage) {
            setLoadState(LoadState.STATE_IDLE, false);
        } else {
            setLoadState(LoadState.STATE_NO_MORE, false);
        }
    }

    private void checkLoadMore() {
        if (loadMoreListener != null && recyclerView != null) {
            // Posted so it runs after the new data is laid out and the last visible position is
            // current.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = CommonUtils.getActivityFromView(recyclerView);
                    if (activity == null || activity.isFinishing())
                        return;
                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    if (lm instanceof LinearLayoutManager) {
                        LinearLayoutManager llm = (LinearLayoutManager) lm;
                        int pos = llm.findLastVisibleItemPosition();
                        int count = items.size();
                        // Position count is the footer slot, and type -1000 means it is the
                        // loading view. For example, with 12 items pos 12 means the spinner is on
                        // screen, so the next page is requested without a scroll. pos > 0 rules
                        // out a list showing only the footer.
                        if (count > 0 && pos > 0 && pos == count
                                && getItemViewType(pos) == -1000
                                && !loading && loadState.getState() == LoadState.STATE_IDLE) {
                            loadState.setState(LoadState.STATE_LOADING);
                            loadMoreListener.onLoadMore();
                        }
                    }
                }
            });
        }
    }

    private void setLoadState(int state, boolean notify) {
        // Setting the current state again does nothing, so no extra notify is sent.
        if (loadState != null && loadState.getState() != state) {
            loadState.setState(state);
            if (notify) {
                notifyDataSetChanged();
            }
        }
    }

    private boolean hasFooter()
    {
        // A footer row exists only while enabled and while one of the three footer views applies
        // to the current state and allowed flags.
        return loadState.isEnabled() &&
                (loadState.isLoadingVisible() ||
                loadState.isLoadFailedVisible() ||
                loadState.isNoMoreVisible());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        this.recyclerView = recyclerView;

        if (scrollListener != null) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            // Checked only when load-more is active, because the scroll logic and the span
            // wrapping need the layout manager.
            if (lm == null) {
                throw new RuntimeException(
                        "You must setLayoutManager before setAdapter");
            }

            if (lm instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) lm;
                final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
                // Captures the current lookup so data rows keep their span sizes; only the three
                // footer types are overridden.
                if (spanSizeLookup != null) {
                    // Wrap the spanSizeLookup to make the footer item occupy whole line of the screen
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            int type = getItemViewType(position);
                            if (type == -1000 || type == -1001 || type == -1002) {
                                return gridLayoutManager.getSpanCount();
                            } else {
                                return spanSizeLookup.getSpanSize(position);
                            }
                        }
                    });
                }
            }

            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Removes the listener added on attach, so the detached view no longer triggers loads.
        if (scrollListener != null)
            recyclerView.removeOnScrollListener(scrollListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The three negative view types are the footer variants, each using its custom layout when
        // one is set.
        if (viewType == -1000) {
            int layoutRes = loadingLayoutRes != null ? loadingLayoutRes : R.layout.nuk_layout_bottom_loading;
            View v = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
            return new LoadingViewHolder(v);
        } else if (viewType == -1001) {
            int layoutRes = loadFailedLayoutRes != null ? loadFailedLayoutRes : R.layout.nuk_layout_bottom_load_failed;
            View v = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
            return new LoadFailedViewHolder(v);
        } else if (viewType == -1002) {
            int layoutRes = noMoreLayoutRes != null ? noMoreLayoutRes : R.layout.nuk_layout_no_more_results;
            View v = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
            return new NoMoreViewHolder(v);
        }
        // Any other view type, including the base type from getItemViewType, gets an empty Space
        // holder that binding leaves untouched.
        Space space = new Space(parent.getContext());
        return new RecyclerView.ViewHolder(space) {}; // default empty
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).bind();
        } else if (holder instanceof LoadFailedViewHolder) {
            ((LoadFailedViewHolder) holder).bind();
        } else if (holder instanceof NoMoreViewHolder) {
            ((NoMoreViewHolder) holder).bind();
        }
    }

    @Override
    public final int getItemCount() {
        // An empty list shows no rows at all, not even the footer; otherwise the footer adds one
        // row, so 8 items with a loading footer give 9.
        return items.size() == 0 ? 0 : items.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the slot right after the data rows can be a footer; loading wins over failure, then
        // no-more.
        if (position == items.size() && hasFooter()) {
            final int state = loadState.getState();
            if (loadState.isLoadingVisible()) {
                return -1000;
            } else if (loadState.isLoadFailedVisible()) {
                return -1001;
            } else if (loadState.isNoMoreVisible() && state == LoadState.STATE_NO_MORE) {
                return -1002;
            }
        }
        return super.getItemViewType(position);
    }

    /**
     * Called on the main thread whenever a next page is wanted. The caller must later report back
     * through appendItems, replaceItems, setItems or setLoadFailed, or the state stays LOADING and
     * no further load starts.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Holds the load state plus the flags that decide which footer, if any, shows for it.
     */
    public static class LoadState {
        public static final int STATE_IDLE = 0;
        public static final int STATE_LOADING = 1;
        public static final int STATE_FAILED = 2;
        public static final int STATE_NO_MORE = 3;
        private int state;
        private boolean enabled = true;
        private boolean loadMoreAllowed;
        private boolean noMoreAllowed;

        public LoadState(int state, boolean loadMoreAllowed, boolean noMoreAllowed) {
            this.state = state;
            this.loadMoreAllowed = loadMoreAllowed;
            this.noMoreAllowed = noMoreAllowed;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public boolean isLoadingVisible() {
            // IDLE also shows the loading view, so the spinner is on screen before a load actually
            // starts.
            return loadMoreAllowed && (state == STATE_IDLE || state == STATE_LOADING);
        }

        public boolean isLoadFailedVisible() {
            return loadMoreAllowed && state == STATE_FAILED;
        }

        public boolean isNoMoreVisible() {
            // Needs noMoreAllowed but not loadMoreAllowed, so adapters without a listener can
            // still show it.
            return noMoreAllowed && state == STATE_NO_MORE;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
