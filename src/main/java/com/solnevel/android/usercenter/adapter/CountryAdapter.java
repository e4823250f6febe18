/*
 * Shows a RecyclerView list that mixes letter headers and countries in one list of Objects. String
 * entries become header rows and Country entries become clickable name rows. setItems stores the
 * list, rebuilds the header list from it and refreshes the view. getItemViewType maps each entry's
 * class to type 100 or 101, and onCreateViewHolder uses that type to pick a layout, while
 * onBindViewHolder casts by holder class. indexOfInitial returns the adapter position of a header.
 */
package com.solnevel.android.usercenter.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnevel.android.restfulapi.usercenter.model.login.Country;
import com.solnevel.android.usercenter.R;

import java.util.ArrayList;
import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private OnCountryClickListener listener;
    /**
     * The mixed list in display order, kept by reference, so changes the caller makes to it show
     * only after a notify.
     */
    private List<Object> items;
    /**
     * Headers collected from items, used by indexOfInitial as a quick membership check before it
     * scans.
     */
    private List<String> initials;
    private boolean showCountryCode = false;

    public CountryAdapter(Context context, boolean showCountryCode) {
        inflater = LayoutInflater.from(context);
        this.showCountryCode = showCountryCode;
    }

    /**
     * items must not be null, because collectInitials iterates it. The headers are rebuilt before
     * notifyDataSetChanged so that indexOfInitial agrees with what is shown.
     */
    public void setItems(List<Object> items, boolean clearOldData) {
        this.items = items;
        collectInitials();
        notifyDataSetChanged();
    }

    public void setListener(OnCountryClickListener listener) {
        this.listener = listener;
    }

    // String entries in the item list are the initial headers
    private void collectInitials() {
        initials = new ArrayList<>();
        for (Object object : items) {
            if (object instanceof String) {
                initials.add((String) object);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 100 is the type getItemViewType gives String entries. Every other type, 101 included,
        // gets the country row layout.
        if (viewType == 100) {
            return new InitialViewHolder(inflater.inflate(R.layout.nuc_item_country_initial, parent, false));
        } else {
            return new CountryViewHolder(inflater.inflate(R.layout.nuc_item_country, parent, false));
        }
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof InitialViewHolder) {
            ((InitialViewHolder) holder).titleView.setText((String) items.get(position));
        } else if (holder instanceof CountryViewHolder) {
            final Country country = (Country) items.get(position);

            String name = country.getName();
            if (showCountryCode) {
                // With codes shown, a country named Japan whose getTelCode gives 81 reads "Japan
                // (81)".
                name += " (" + country.getTelCode() + ")";
            }

            ((CountryViewHolder) holder).nameView.setText(name);
            ((CountryViewHolder) holder).nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the row is tapped, so setListener must have been
                    // called before then.
                    listener.onCountryClick(country);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = items.get(position);
        if (obj instanceof String) {
            return 100;
        } else if (obj instanceof Country) {
            return 101;
        } else {
            // Any other entry falls back to the base type, which onCreateViewHolder handles with
            // the country row layout.
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows until setItems has been called.
        return items == null ? 0 : items.size();
    }

    public int indexOfInitial(String initial) {
        // Checking the short header list first lets a letter with no header return -1 without
        // scanning every country.
        if (initials == null || !initials.contains(initial)) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            // The first match wins, so with duplicate headers the earliest position is returned.
            if (items.get(i) instanceof String && items.get(i).equals(initial)) {
                return i;
            }
        }
        return -1;
    }

    public class InitialViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        InitialViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_initial);
        }
    }

    public class CountryViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        CountryViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_country);
        }
    }

    public interface OnCountryClickListener {
        void onCountryClick(Country country);
    }
}
