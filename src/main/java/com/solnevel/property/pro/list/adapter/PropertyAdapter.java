/*
 * Extends LoadMoreAdapter with its own row type for property items; every other item is created
 * and typed by the base class. getItemViewType returns 1 for Property or CommercialProperty items,
 * and onCreateViewHolder inflates the property row for that type. The mode given at construction
 * decides two things. First, whether rows are bound as commercial (modes 3 and 4) or regular
 * properties. Second, which price label is shown: rental for modes 1 and 3, sale for modes 2 and
 * 4. A tapped row sends its bound object to the listener after copying the displayed title into
 * the object's name.
 */
package com.solnevel.property.pro.list.adapter;

import android.support.v4.content.ContextCompat;
import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.imagegallery.util.DisplayUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solnevel.android.uikit.LoadMoreAdapter;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.list.model.CommercialProperty;
import com.solnevel.property.pro.list.model.Property;
import com.solnevel.property.pro.main.helper.GlideOptions;

public class PropertyAdapter extends LoadMoreAdapter {

    private OnItemClickListener listener;
    /**
     * Set only in the constructor, so an adapter keeps the same commercial or regular handling for
     * its whole life.
     */
    private boolean commercial;
    private int mode;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The argument is a CommercialProperty when commercial is true, otherwise a Property.
     */
    public interface OnItemClickListener {
        void onItemClick(Object object);
    }

    public PropertyAdapter(OnLoadMoreListener listener, int mode) {
        super(listener);
        this.mode = mode;
        // modes 3 and 4 list commercial properties
        if (this.mode == 3 || this.mode == 4) {
            commercial = true;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 comes from getItemViewType below; any other type is left to the base class.
        if (viewType == 1) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_property_item, parent, false);
            return new PropertyViewHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PropertyViewHolder) {
            // The cast follows the commercial flag, not the item's own class, so commercial
            // adapters must hold CommercialProperty items and the rest Property items, or a
            // ClassCastException is thrown.
            if (commercial) {
                ((PropertyViewHolder) holder).bindCommercialProperty((CommercialProperty) getItem(position));
            } else {
                ((PropertyViewHolder) holder).bindProperty((Property) getItem(position));
            }
        }
        // The base class receives every bind, whatever the holder type, after the property fields
        // have been filled.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        final Object item = getItem(position);
        // Items of either class get the property row whatever the mode; anything else, including
        // null, falls through to the base type.
        if (item != null && (item instanceof Property || item instanceof CommercialProperty)) {
            return 1;
        }
        return super.getItemViewType(position);
    }

    public class PropertyViewHolder extends RecyclerView.ViewHolder {

        private ImageView cover;
        private TextView title;
        private TextView price;
        private TextView rentalUnit;
        /**
         * Only the field that matches the commercial flag is assigned by binding; the click
         * handler reads that same field.
         */
        private Property property;
        private CommercialProperty commercialProperty;

        public PropertyViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.property_cover);
            title = (TextView) itemView.findViewById(R.id.property_title);
            price = (TextView) itemView.findViewById(R.id.property_price);
            rentalUnit = (TextView) itemView.findViewById(R.id.rental_unit);
            // Created once per holder; it reads the holder fields at click time, so it always
            // sends the item most recently bound to this row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        if (commercial) {
                            // The object's name is replaced with the title string the row
                            // displays, such as the composed name, building and street.
                            commercialProperty.setName(title.getText().toString());
                            listener.onItemClick(commercialProperty);
                        } else {
                            property.setName(title.getText().toString());
                            listener.onItemClick(property);
                        }
                    }
                }
            });
        }

        public void bindProperty(Property property) {
            if (property == null) {
                return;
            }
            this.property = property;
            // Mode 1 shows a rental price with its unit and mode 2 a sale price without one; any
            // other mode leaves the price text and unit visibility as the previous binding left
            // them.
            if (mode == 1) {
                rentalUnit.setVisibility(View.VISIBLE);
                price.setText(itemView.getResources().getString(
                        R.string.label_rental_price,
                        com.solnevel.property.pro.main.helper.CommonUtils.formatNumber(this.property.getPrice())));
            } else if (mode == 2) {
                rentalUnit.setVisibility(View.GONE);
                price.setText(itemView.getResources().getString(
                        R.string.label_sale_price,
                        com.solnevel.property.pro.main.helper.CommonUtils.formatNumber(this.property.getPrice())));
            }
            if (this.property.getCover() != null) {
                // The thumbnail is requested at 90dp square, for example 180 by 180 pixels at a
                // density of 2.
                String coverUrl = ImageRequest.thumbnailUrl(
                        this.property.getCover().getUrl(),
                        DisplayUtil.dpToPx(itemView.getContext(), 90.0F),
                        DisplayUtil.dpToPx(itemView.getContext(), 90.0F));
                Glide.with(itemView.getContext())
                        .load(coverUrl)
                        .apply(GlideOptions.defaultOptions())
                        .into(cover);
            } else {
                // Clearing first stops a pending load for an earlier item from painting over the
                // gray background set below.
                Glide.with(itemView.getContext()).clear(cover);
                cover.setImageDrawable(null);
                cover.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.nr_gray_background));
            }
            // A null type becomes -1, which takes the final branch.
            final int propertyType = property.getPropertyType() != null ? property.getPropertyType() : -1;
            if (propertyType == 1) {
                // Null parts become empty strings, so a null building with street "1 High St"
                // yields " 1 High St" with a leading space.
                this.title.setText(
                        new StringBuilder()
                                .append(property.getBuilding() != null ? property.getBuilding() : "")
                                .append(" ")
                                .append(property.getStreet() != null ? property.getStreet() : "")
                                .toString());
            } else if (propertyType == 2 || propertyType == 3) {
                // these types put the property name in front of the address
                if (!TextUtils.isEmpty(property.getName())) {
                    // For example, name "Sea View", building "Block A" and street "1 High St" give
                    // "Sea View, Block A 1 High St".
                    this.title.setText(
                            new StringBuilder()
                                    .append(property.getName())
                                    .append(", ")
                                    .append(property.getBuilding() != null ? property.getBuilding() : "")
                                    .append(" ")
                                    .append(property.getStreet() != null ? property.getStreet() : "")
                                    .toString());
                } else {
                    // A null or empty name falls back to the same building and street title as the
                    // other types.
                    this.title.setText(
                            new StringBuilder()
                                    .append(property.getBuilding() != null ? property.getBuilding() : "")
                                    .append(" ")
                                    .append(property.getStreet() != null ? property.getStreet() : "")
                                    .toString());
                }
            } else {
                this.title.setText(
                        new StringBuilder()
                                .append(property.getBuilding() != null ? property.getBuilding() : "")
                                .append(" ")
                                .append(property.getStreet() != null ? property.getStreet() : "")
                                .toString());
            }
        }

        /**
         * This is the commercial counterpart of bindProperty. It formats the price with
         * formatInteger and builds the cover from the image path rather than a URL. The title
         * comes straight from getDisplayName.
         */
        public void bindCommercialProperty(CommercialProperty commercialProperty) {
            if (commercialProperty == null) {
                return;
            }
            this.commercialProperty = commercialProperty;
            // onBindViewHolder calls this only when commercial is true, which the constructor
            // allows only for modes 3 and 4, so one of these two branches always applies there.
            if (mode == 3) {
                rentalUnit.setVisibility(View.VISIBLE);
                price.setText(itemView.getResources().getString(
                        R.string.label_rental_price,
                        com.solnevel.property.pro.main.helper.CommonUtils.formatInteger(this.commercialProperty.getPrice())));
            } else if (mode == 4) {
                rentalUnit.setVisibility(View.GONE);
                price.setText(itemView.getResources().getString(
                        R.string.label_sale_price,
                        com.solnevel.property.pro.main.helper.CommonUtils.formatInteger(this.commercialProperty.getPrice())));
            }
            if (commercialProperty.getCover() != null) {
                String coverUrl = ImageRequest.thumbnailUrl(
                        commercialProperty.getCover().getPath(),
                        DisplayUtil.dpToPx(itemView.getContext(), 90.0F),
                        DisplayUtil.dpToPx(itemView.getContext(), 90.0F));
                Glide.with(itemView.getContext())
                        .load(coverUrl)
                        .apply(GlideOptions.defaultOptions())
                        .into(cover);
            } else {
                // Same recycling reset as for regular properties: cancel the old load, then show a
                // plain gray cover.
                Glide.with(itemView.getContext()).clear(cover);
                cover.setImageDrawable(null);
                cover.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.nr_gray_background));
            }
            // Unlike regular properties, no title is composed here; the display name is shown as
            // is.
            this.title.setText(commercialProperty.getDisplayName());
        }
    }
}
