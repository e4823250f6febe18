/*
 * Shows nearby places as rows with an optional transit line badge, a name and a distance. setItems
 * copies the given list into the adapter's own list and redraws all rows. Each holder shows the
 * badge only when the item has at least one line code, and it uses only the first code's text and
 * color.
 */
package com.solnevel.property.pro.analysis.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnevel.property.pro.R;
import com.solnevel.property.pro.analysis.model.Nearby;

import java.util.ArrayList;
import java.util.List;

public class NearbyAdapter extends RecyclerView.Adapter {

    /**
     * Owned by the adapter. setItems copies into it, and a null argument leaves it empty.
     */
    private List<Nearby.NearbyItem> items = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nearby, parent, false);
        return new NearbyViewHolder(view);
    }

    public void setItems(List<Nearby.NearbyItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of any other type are left unbound.
        if (holder instanceof NearbyViewHolder) {
            ((NearbyViewHolder) holder).bind(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class NearbyViewHolder extends RecyclerView.ViewHolder {

        private TextView lineCodeView;
        private TextView nameView;
        private TextView distanceView;

        public NearbyViewHolder(View itemView) {
            super(itemView);
            lineCodeView = (TextView) itemView.findViewById(R.id.tv_line_code);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            distanceView = (TextView) itemView.findViewById(R.id.tv_distance);
        }

        public void bind(Nearby.NearbyItem item) {
            // A null or empty code list hides the badge. GONE also removes the space the badge
            // takes, so the name shifts over.
            if (item.getLineCodes() != null && !item.getLineCodes().isEmpty()) {
                lineCodeView.setVisibility(View.VISIBLE);
                lineCodeView.setText(item.getLineCodes().get(0).getCode());
                // The color string must be a format Color.parseColor accepts, such as "#RRGGBB".
                // Otherwise parseColor throws IllegalArgumentException during binding.
                ViewCompat.setBackgroundTintList(lineCodeView, ColorStateList.valueOf(Color.parseColor(item.getLineCodes().get(0).getColor())));
            } else {
                lineCodeView.setVisibility(View.GONE);
            }
            nameView.setText(item.getName());
            // The distance is passed to the label_nearby_distance_format string resource, which
            // decides its final text.
            distanceView.setText(itemView.getContext().getString(R.string.label_nearby_distance_format, item.getDistance()));
        }

    }
}
