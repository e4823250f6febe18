/*
 * Base RecyclerView adapter that wraps a list of items with an optional header view and footer
 * view, while subclasses create and bind the item holders. Adapter positions run header (if any),
 * then items, then footer. View types 0x111, 0x222 and 0x333 mark these three kinds, and
 * getDataPosition maps a holder back to its list index. Header and footer span the full width
 * under grid and staggered-grid layout managers. The count stays 0 until setItems gives a non-null
 * list.
 */
package com.solnevel.imagegallery.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class GalleryAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<T> items;
    private View headerView;
    private View footerView;
    private OnItemClickListener<T> listener;

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position, T item);

    public void setFooterView(View footerView) {
        boolean hadFooter = this.footerView != null;
        this.footerView = footerView;
        // After footerView is cleared, getItemCount equals the old footer position. With 10 items
        // and no header, the footer sat at 10 and the count is now 10.
        if (footerView == null && hadFooter && items != null) {
            notifyItemRemoved(getItemCount());
        }
    }

    public View getFooterView() {
        return footerView;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T item);
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.listener = listener;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(List<T> newItems) {
        // rangeStart counts the footer, so new items go just before it. With a header, 10 items
        // and a footer the old count is 12; adding 5 inserts at 11, and the new count is 17, which
        // makes a range of 5. The list must already be set, or addAll fails.
        int rangeStart = getItemCount();
        this.items.addAll(newItems);
        notifyItemRangeInserted(rangeStart - getFooterCount(), getItemCount() - rangeStart);
    }

    private int getHeaderCount() {
        if (headerView == null)
            return 0;
        else
            return 1;
    }

    private int getFooterCount() {
        if (footerView == null)
            return 0;
        else
            return 1;
    }

    @Override
    public int getItemCount() {
        if (items == null)
            return 0;
        else
            return items.size() + getHeaderCount() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return 0x111;
        } else if (position >= items.size() + getHeaderCount()) {
            return 0x333;
        } else {
            return 0x222;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder fixedViewHolder;
        if (viewType == 0x111) {
            fixedViewHolder = new FixedViewHolder(headerView);
        } else if (viewType == 0x333) {
            fixedViewHolder = new FixedViewHolder(footerView);
        } else {
            // Item rows arrive here with viewType 0x222.
            fixedViewHolder = onCreateItemViewHolder(parent, viewType);
        }
        return fixedViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders wrap fixed views and have nothing to bind.
        if (getItemViewType(position) == 0x111 || getItemViewType(position) == 0x333)
            return;
        final int dataPosition = getDataPosition(holder);
        final T item = items.get(dataPosition);
        onBindViewHolder(holder, dataPosition, item);
        // The listener is set again on every bind, so a reused view reports the position and item
        // from its latest bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(dataPosition, item);
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            // Header and footer take the full row.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header and footer take every span, and each item takes one.
                    return (getItemViewType(position) == 0x111 || getItemViewType(position) == 0x333) ?
                            gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params != null && params instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) params;
            // Header and footer span all columns.
            p.setFullSpan(holder.getItemViewType() == 0x111 || holder.getItemViewType() == 0x333);
        }
    }

    /**
     * Based on the layout position, which can differ from the adapter position while changes are
     * pending.
     */
    private int getDataPosition(RecyclerView.ViewHolder holder) {
        int dataPosition;
        int layoutPosition = holder.getLayoutPosition();
        if (headerView == null)
            dataPosition = layoutPosition;
        else
            dataPosition = layoutPosition - 1;
        return dataPosition;
    }

    public class FixedViewHolder extends RecyclerView.ViewHolder {
        public FixedViewHolder(View itemView) {
            super(itemView);
        }
    }

}
