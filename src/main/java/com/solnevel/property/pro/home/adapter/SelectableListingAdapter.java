/*
 * Shows rental or sale listings as rows with a cover image, a title, a price and a checkbox, and
 * reports checkbox changes and row taps to a SelectionListener by listing id. The allowSelect flag
 * passed to the constructor fixes the item type for the adapter's whole life: true means every
 * item is a Rental and false means every item is a Sale. Both binding and setAllSelected cast
 * items on that basis. The two bind methods follow the same steps and differ only in the model
 * type, the price string and whether the unit label shows.
 */
package com.solnevel.property.pro.home.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.request.DefaultRequestListener;
import com.solnevel.android.imageloader.transform.PlaceholderTransformation;
import com.solnevel.android.imageloader.transform.Transformation;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.list.model.PropertyImage;
import com.solnevel.property.pro.list.model.Rental;
import com.solnevel.property.pro.list.model.Sale;
import com.solnevel.property.pro.main.helper.CommonUtils;

import java.util.List;

public class SelectableListingAdapter extends RecyclerView.Adapter {

    public interface SelectionListener {
        void onSelectionChanged(boolean selected, int id);

        void onItemClicked(int id);
    }

    /**
     * Wildcard list whose element type is fixed by allowSelect; it is null until setItems, and
     * getItemCount reports that as no rows.
     */
    private List<?> items;
    private boolean allowSelect;
    private SelectionListener listener;

    public SelectableListingAdapter(boolean allowSelect) {
        this.allowSelect = allowSelect;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the list as given and does not notify, so the caller has to refresh the adapter after
     * setting it.
     */
    public void setItems(List<?> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_featured_listing_selected,
                parent, false);
        return new SelectableViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A list that does not match allowSelect fails here with a ClassCastException.
        if (allowSelect) {
            ((SelectableViewHolder) holder).bindRental((Rental) items.get(position));
        } else {
            ((SelectableViewHolder) holder).bindSale((Sale) items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Expects items to be set. It writes the flag into every model and then redraws; because each
     * bind clears the checkbox listener before restoring the checked state, this does not call
     * onSelectionChanged for any item.
     */
    public void setAllSelected(boolean selected) {
        for (Object object : items) {
            if (allowSelect) {
                Rental rental = (Rental) object;
                rental.setSelected(selected);
            } else {
                Sale sale = (Sale) object;
                sale.setSelected(selected);
            }
        }

        notifyDataSetChanged();
    }

    public class SelectableViewHolder extends RecyclerView.ViewHolder {

        private TextView stateView;
        private TextView titleView;
        private ImageView coverView;
        private TextView priceView;
        private TextView unitView;
        private CheckBox checkBox;
        private RelativeLayout checkboxLayout;

        public SelectableViewHolder(View itemView) {
            super(itemView);

            stateView = itemView.findViewById(R.id.tv_state);
            titleView = itemView.findViewById(R.id.tv_title);
            checkBox = itemView.findViewById(R.id.checkbox);
            coverView = itemView.findViewById(R.id.iv_cover);
            priceView = itemView.findViewById(R.id.tv_price);
            unitView = itemView.findViewById(R.id.tv_unit);
            checkboxLayout = itemView.findViewById(R.id.checkbox_layout);
        }

        /**
         * The title depends on the property type: 1 uses the building, a space and the street; 2
         * uses the name when it is non-empty and otherwise the same building-and-street form; any
         * other value leaves the title empty.
         */
        public void bindRental(Rental rental) {
            StringBuilder titleBuilder = new StringBuilder();
            switch (rental.getPropertyType()) {
                case 1:
                    titleBuilder.append(rental.getBuilding());
                    titleBuilder.append(" ");
                    titleBuilder.append(rental.getStreet());
                    break;

                case 2:
                    if (!TextUtils.isEmpty(rental.getName())) {
                        titleBuilder.append(rental.getName());
                    } else {
                        titleBuilder.append(rental.getBuilding());
                        titleBuilder.append(" ");
                        titleBuilder.append(rental.getStreet());
                    }
                    break;

                default:
                    break;
            }

            titleView.setText(titleBuilder.toString());

            PropertyImage propertyImage = rental.getCover();

            // When there is no cover, the placeholder is set directly, so a recycled row does not
            // keep the previous listing's image.
            if (propertyImage != null) {
                // Loads the image at 90 by 90 dp, showing the placeholder while loading and the
                // gray background color on error.
                ImageRequest.with(itemView.getContext())
                        .url(rental.getCover().getUrl())
                        .sizeDp(90, 90)
                        .transform(new Transformation[]{new PlaceholderTransformation()})
                        .transition(new DefaultRequestListener())
                        .error(R.color.nr_gray_background)
                        .placeholder(R.drawable.nb_placeholder_small)
                        .into(coverView);
            } else {
                coverView.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.nb_placeholder_small));
            }

            priceView.setText(itemView.getResources().getString(R.string.label_rental_price,
                    CommonUtils.formatNumber(rental.getPrice())));
            // Rental rows show the unit label; sale rows hide it.
            unitView.setVisibility(View.VISIBLE);

            // The old listener is removed before the checked state is restored, so setting the box
            // for this row does not report a change for the item the recycled holder showed
            // before. A null selected flag shows as unchecked.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(rental.getSelected() != null ? rental.getSelected() : false);

            // The surrounding layout only flips the checkbox, which then reports through the
            // listener set below.
            checkboxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });

            // Reports the new state together with this rental's id; this handler does not write
            // the state into the Rental itself.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.onSelectionChanged(isChecked, rental.getId());
                    }
                }
            });

            // The state label is hidden on every row.
            stateView.setVisibility(View.GONE);

            // Taps on the row outside the checkbox area report only the id.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClicked(rental.getId());
                    }
                }
            });
        }

        /**
         * Follows the same steps as bindRental for a Sale, but uses the sale price string and
         * hides the unit label.
         */
        public void bindSale(Sale sale) {
            StringBuilder titleBuilder = new StringBuilder();
            switch (sale.getPropertyType()) {
                case 1:
                    titleBuilder.append(sale.getBuilding());
                    titleBuilder.append(" ");
                    titleBuilder.append(sale.getStreet());
                    break;

                case 2:
                    if (!TextUtils.isEmpty(sale.getName())) {
                        titleBuilder.append(sale.getName());
                    } else {
                        titleBuilder.append(sale.getBuilding());
                        titleBuilder.append(" ");
                        titleBuilder.append(sale.getStreet());
                    }
                    break;

                default:
                    break;
            }

            titleView.setText(titleBuilder.toString());

            PropertyImage propertyImage = sale.getCover();

            if (propertyImage != null) {
                ImageRequest.with(itemView.getContext())
                        .url(sale.getCover().getUrl())
                        .sizeDp(90, 90)
                        .transform(new Transformation[]{new PlaceholderTransformation()})
                        .transition(new DefaultRequestListener())
                        .error(R.color.nr_gray_background)
                        .placeholder(R.drawable.nb_placeholder_small)
                        .into(coverView);
            } else {
                coverView.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.nb_placeholder_small));
            }

            priceView.setText(itemView.getResources().getString(R.string.label_sale_price,
                    CommonUtils.formatNumber(sale.getPrice())));
            unitView.setVisibility(View.GONE);

            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(sale.getSelected() != null ? sale.getSelected() : false);

            checkboxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.onSelectionChanged(isChecked, sale.getId());
                    }
                }
            });

            stateView.setVisibility(View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClicked(sale.getId());
                    }
                }
            });
        }
    }
}
