/*
 * Shows description strings as text rows, capped at maxItems rows, and reports taps on any row
 * through one optional listener. Data comes from the constructor or from setDescriptions, which
 * refreshes the list.
 */
package com.solnevel.property.pro.list.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnevel.property.pro.R;

public class DescriptionAdapter extends RecyclerView.Adapter<DescriptionAdapter.DescriptionViewHolder> {

    private String[] descriptions;
    private int maxItems;
    private OnDescriptionClickListener listener;

    public interface OnDescriptionClickListener {
        void onDescriptionClick();
    }

    public void setListener(OnDescriptionClickListener listener) {
        this.listener = listener;
    }

    /**
     * Leaves descriptions null and maxItems 0, so no rows appear until both are set.
     */
    public DescriptionAdapter() {
    }

    public DescriptionAdapter(String[] descriptions, int maxItems) {
        this.descriptions = descriptions;
        this.maxItems = maxItems;
    }

    @Override
    public DescriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_detail_description, parent, false);
        return new DescriptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DescriptionViewHolder holder, int position) {
        // Positions stay below getItemCount, which never exceeds the array length.
        holder.text.setText(descriptions[position]);
    }

    @Override
    public int getItemCount() {
        // Returns the smaller of the array length and maxItems: 5 strings with maxItems 3 give 3
        // rows, and 2 strings with maxItems 3 give 2.
        return descriptions == null
                ? 0
                : descriptions.length < maxItems ? descriptions.length : maxItems;
    }

    class DescriptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView text;

        DescriptionViewHolder(View view) {
            super(view);
            this.text = (TextView) view.findViewById(R.id.tv);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onDescriptionClick();
            }
        }
    }

    public void setDescriptions(String[] descriptions) {
        this.descriptions = descriptions;
        notifyDataSetChanged();
    }

    /**
     * Does not notify the RecyclerView, so a new cap shows only at the next refresh, such as a
     * call to setDescriptions.
     */
    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }
}
