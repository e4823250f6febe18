/*
 * Shows a keyed list of text options, each with a check mark, and keeps a per-key checked map that
 * starts all false. Tapping a row flips its check mark and map entry, then reports the option text
 * and row position to the click listener. The map survives view recycling because each bind reads
 * the row's state back from it.
 */
package com.solnevel.android.support.report.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.solnevel.android.support.R;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {
    private SparseArray<String> items;//SparseArray是android里为<Interger,Object>这样的Hashmap而专门写的类,目的是提高效率，其核心是折半查找函数。优化了内存
    /**
     * Keyed by the item keys, not by row position; getCheckedStates hands out this live map.
     */
    private SparseArray<Boolean> checkedStates = new SparseArray<>();
    private OptionAdapter.OnOptionClickListener listener;
    public Context context;
    /**
     * Holds the row position of the last tap, which is what the listener receives.
     */
    private int selectedPosition;

    public OptionAdapter(Context context, SparseArray<String> items) {
        this.context = context;
        this.items = items;
        initCheckedStates();
    }

    public void setOnOptionClickListener(OptionAdapter.OnOptionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public OptionAdapter.OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nsl_layout_list_item, parent, false);
        OptionViewHolder holder = new OptionViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(OptionAdapter.OptionViewHolder holder, int position) {
        // Rows follow the SparseArray's index order, which is ascending key order: for {3:"A",
        // 7:"B"} position 1 binds key 7 and text B.
        holder.bind(items, position);
    }

    private void initCheckedStates() {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                checkedStates.put(items.keyAt(i), false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public SparseArray<Boolean> getCheckedStates() {
        return checkedStates;
    }

    class OptionViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        CheckedTextView checkBox;

        public OptionViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_list_item);
            checkBox = (CheckedTextView) itemView.findViewById(R.id.ctv_list_item);
        }

        public void bind(SparseArray<String> items, final int position) {
            final String text = items.valueAt(position);
            final Integer key = items.keyAt(position);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While no listener is set a tap changes nothing, so the check mark and the
                    // map only change when someone is listening.
                    if (listener != null) {
                        selectedPosition = position;
                        final boolean isChecked = checkBox.isChecked();
                        if (isChecked) {
                            checkBox.setChecked(!isChecked);
                        } else {
                            checkBox.setChecked(!isChecked);
                        }
                        checkedStates.put(key, !isChecked);
                        listener.onOptionClick(v, text, selectedPosition);
                    }
                }
            });
            titleView.setText(text);
            // Restores the stored state on every bind, so a recycled row does not keep the
            // previous item's check mark; keys missing from the map read as unchecked.
            checkBox.setChecked(checkedStates.get(key, false));
        }
    }

    public interface OnOptionClickListener {
        void onOptionClick(View view, Object option, int position);
    }
}
