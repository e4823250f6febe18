/*
 * Shows amenities in a RecyclerView, each row with an icon and a name. The adapter keeps its own
 * list, which setAmenities replaces wholesale before redrawing every row. Each view holder loads
 * the icon from its URL with a sepia transformation, or clears the icon when there is no URL.
 */
package com.solnevel.property.pro.analysis.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.request.DefaultRequestListener;
import com.solnevel.android.imageloader.transform.SepiaTransformation;
import com.solnevel.android.imageloader.transform.Transformation;
import com.solnevel.android.restfulapi.property.model.Amenity;
import com.solnevel.property.pro.R;

import java.util.ArrayList;
import java.util.List;

public class AmenityAdapter extends RecyclerView.Adapter {

    /**
     * The list is owned by the adapter. Callers' lists are copied into it and never kept.
     */
    private List<Amenity> amenities = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_amenity, parent, false);
        return new AmenityViewHolder(view);
    }

    public void setAmenities(List<Amenity> amenityList) {
        // Clearing before the null check means setAmenities(null) empties the list and shows no
        // rows.
        this.amenities.clear();
        if (amenityList != null) {
            this.amenities.addAll(amenityList);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of any other type are left unbound.
        if (holder instanceof AmenityViewHolder) {
            ((AmenityViewHolder) holder).bind(amenities.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return amenities.size();
    }

    private class AmenityViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView labelView;

        public AmenityViewHolder(View itemView) {
            super(itemView);
            this.iconView = (ImageView) itemView.findViewById(R.id.iv_amenity);
            this.labelView = (TextView) itemView.findViewById(R.id.tv_amenity);
        }

        public void bind(Amenity amenity) {
            String url = null;
            // An amenity with no icon image leaves url null, which takes the same path as an empty
            // URL.
            if (amenity.getIconImage() != null) {
                url = amenity.getIconImage().getUrl();
            }
            if (!TextUtils.isEmpty(url)) {
                ImageRequest.with(itemView.getContext())
                        .url(url)
                        .transform(new Transformation[]{new SepiaTransformation()})
                        .transition(new DefaultRequestListener())
                        .into(iconView);
            } else {
                // Clears the drawable so a recycled row does not keep the previous amenity's icon.
                iconView.setImageDrawable(null);
            }
            labelView.setText(amenity.getName());
        }

    }
}
