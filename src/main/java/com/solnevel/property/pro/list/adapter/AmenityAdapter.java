/*
 * Lists amenities as rows, each with an icon and a name. A tap on any row calls one optional
 * listener. The callback carries no item or position, so the receiver only learns that some
 * amenity was tapped. The listener is read at click time, so it can be set or replaced after the
 * adapter is created.
 */
package com.solnevel.property.pro.list.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.list.model.Amenity;
import com.solnevel.property.pro.main.helper.GlideOptions;

import java.util.List;

public class AmenityAdapter extends RecyclerView.Adapter<AmenityAdapter.AmenityViewHolder> {

    private List<Amenity> amenities;
    private OnAmenityClickListener listener;

    /**
     * Takes no arguments, so every row produces the same call.
     */
    public interface OnAmenityClickListener {
        void onAmenityClick();
    }

    public void setListener(OnAmenityClickListener listener) {
        this.listener = listener;
    }

    public AmenityAdapter(List<Amenity> amenities) {
        this.amenities = amenities;
    }

    @Override
    public AmenityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detail_amenities, parent, false);
        return new AmenityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AmenityViewHolder holder, int position) {
        holder.bind(amenities.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list rather than failing.
        return amenities != null ? amenities.size() : 0;
    }

    public class AmenityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView name;
        private ImageView icon;

        public AmenityViewHolder(View itemView) {
            super(itemView);
            this.name = (TextView) itemView.findViewById(R.id.tv_amenity);
            this.icon = (ImageView) itemView.findViewById(R.id.iv_amenity);
            // The whole row is the click target, not just the icon or the text.
            itemView.setOnClickListener(this);
        }

        public void bind(Amenity amenity) {
            // A null amenity leaves the recycled row's views exactly as the previous binding left
            // them.
            if (amenity == null) {
                return;
            }
            if (amenity.getIconImage() != null) {
                // The gray circle placeholder shows while the icon loads.
                Glide.with(itemView.getContext())
                        .load(amenity.getIconImage().getUrl())
                        .apply(GlideOptions.withPlaceholder(R.drawable.bg_empty_circle_gray))
                        .into(icon);
            } else {
                // Clearing the request keeps a recycled row from showing the previous amenity's
                // icon, or from receiving that icon when a late load finishes.
                Glide.with(itemView.getContext()).clear(icon);
            }
            name.setText(amenity.getName());
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onAmenityClick();
            }
        }
    }
}
