/*
 * Adapts a list of transactions into rows showing name, volume, psf and psf change. Click
 * listeners on the row and on its "more" button are created once per holder and report whatever
 * item the holder last bound. Visibility of the "more" button and the followed flag depends on
 * showFlags and on a static listMode set by setItems. Rows are found for refresh or removal by
 * equals, and only the first match is used.
 */
package com.solnevel.property.pro.analysis.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevel.property.pro.R;
import com.solnevel.property.pro.analysis.model.TransactionData;
import com.solnevel.property.pro.analysis.util.AnalysisViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Transaction list adapter.
 */
public class TransactionAdapter extends RecyclerView.Adapter {

    /**
     * Static, so a setItems call on any instance changes the mode that every instance reads when
     * it next binds a row.
     */
    private static int listMode;

    /**
     * Null until setItems runs. replaceItems, refreshItem, removeItem and binding all use it
     * directly, so setItems must come first.
     */
    private List<TransactionData> items;
    private OnTransactionActionListener listener;
    /**
     * When true, the "more" button is always shown and the followed flag is always hidden.
     */
    private boolean showFlags = true;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTransactionViewHolder((TransactionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTransactionViewHolder(parent, viewType);
    }

    public void setListener(OnTransactionActionListener listener) {
        this.listener = listener;
    }

    public void setShowFlags(boolean showFlags) {
        this.showFlags = showFlags;
    }

    public void setItems(List<TransactionData> items, int listMode) {
        // The mode is stored before notifyDataSetChanged, so the rebound rows already see it.
        TransactionAdapter.listMode = listMode;
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        // The argument must not be null.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Keeps the current listMode and requires that setItems has already created the list.
     */
    public void replaceItems(List<TransactionData> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void refreshItem(TransactionData data) {
        int position = -1;
        for (int i = 0; i < items.size(); i++) {
            // Matches by equals and stops at the first hit. If nothing matches, no row is
            // refreshed.
            if (items.get(i).equals(data)) {
                position = i;
                break;
            }
        }

        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    /**
     * @return true if the item was removed and the list is now empty.
     */
    public boolean removeItem(TransactionData data) {
        int position = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(data)) {
                position = i;
                break;
            }
        }

        if (position != -1) {
            // The row is removed from the list before notifyItemRemoved, so the adapter's count
            // already matches what RecyclerView expects.
            items.remove(position);
            notifyItemRemoved(position);
            // For example, removing the only item returns true, removing one of three returns
            // false, and an item not found also returns false.
            return items.size() == 0;
        }
        return false;
    }

    public TransactionViewHolder createTransactionViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_analysis_list, parent, false);
        return new TransactionViewHolder(view);
    }

    public void bindTransactionViewHolder(TransactionViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class TransactionViewHolder extends RecyclerView.ViewHolder {

        TextView districtView;
        TextView volumeView;
        TextView psfView;
        TextView psfRangeView;
        ImageView moreButton;
        View followedFlag;

        /**
         * Updated on every bind, so the listeners created in the constructor always report the
         * row's current item.
         */
        TransactionData data;

        public TransactionViewHolder(View itemView) {
            super(itemView);

            districtView = (TextView) itemView.findViewById(R.id.item_district_tv);
            volumeView = (TextView) itemView.findViewById(R.id.item_volume_tv);
            psfView = (TextView) itemView.findViewById(R.id.item_psf_tv);
            psfRangeView = (TextView) itemView.findViewById(R.id.item_psf_range_tv);
            moreButton = (ImageView) itemView.findViewById(R.id.item_more);
            followedFlag = itemView.findViewById(R.id.item_followed_flag);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onTransactionClick(data);
                    }
                }
            });

            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMoreClick(data);
                    }
                }
            });
        }

        public void bind(TransactionData data) {
            this.data = data;
            districtView.setText(data.getName());

            volumeView.setText(AnalysisViewHelper.formatInteger(itemView.getContext(), data.getVolume()));

            psfView.setText(AnalysisViewHelper.formatNumber(data.getPsf()));

            psfRangeView.setText(AnalysisViewHelper.formatPriceRange(itemView.getContext(), data.getUpDownRange()));

            // A null range counts as 0, so the range text is gray.
            setChangeColor(psfRangeView, data.getUpDownRange() == null ? 0D : data.getUpDownRange());

            updateMoreVisibility(moreButton);

            // A null follow value counts as not followed, so the flag is hidden.
            setVisibleIf(followedFlag, data.getFollow() == null ? false : data.getFollow());
        }
    }

    public interface OnTransactionActionListener {

        void onTransactionClick(TransactionData data);

        void onMoreClick(TransactionData data);

    }

    private void setVisibleIf(View view, boolean condition) {
        // The flag is visible only when showFlags is false and the condition is true. For example,
        // with showFlags true, a followed item still hides it.
        if (!showFlags && condition) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void setChangeColor(TextView rangeView, double range) {
        // Positive values are green and negative values red, while exactly 0 is gray. For example,
        // -1.5 gives red.
        if (range > 0) {
            rangeView.setTextColor(Color.parseColor("#208724"));
        } else if (range < 0) {
            rangeView.setTextColor(Color.parseColor("#E24646"));
        } else {
            rangeView.setTextColor(Color.parseColor("#888B91"));
        }
    }

    private void updateMoreVisibility(ImageView moreIcon) {
        // list modes 2 and 5 always show the "more" button
        if (listMode == 2
                || listMode == 5
                || showFlags) {
            // In any other mode the button shows only when showFlags is true. For example, mode 3
            // with showFlags false hides it.
            moreIcon.setVisibility(View.VISIBLE);
        } else {
            moreIcon.setVisibility(View.GONE);
        }
    }

}
