/*
 * Shows featured listings in a RecyclerView below a single header row. setListings rebuilds a
 * mixed item list: the first entry is a HeaderItem marker and the rest are FeaturedListing
 * objects. Each item's class decides both its view type (1 for the header, 2 for a listing) and
 * whether it gets bound. Taps go to a FeaturedListener: the header asks to buy more, and a listing
 * row passes its model. updateSelectedCount changes one listing in place and refreshes only that
 * row.
 */
package com.solnevel.property.pro.home.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevel.property.pro.R;
import com.solnevel.property.pro.home.model.FeaturedListing;

import java.util.ArrayList;
import java.util.List;

public class FeaturedListingAdapter extends RecyclerView.Adapter {

    /**
     * Empty marker placed at position 0 so the header can share the items list with the listings.
     */
    public class HeaderItem {

    }

    public interface FeaturedListener {
        void onBuyMoreClicked();

        void onListingClicked(FeaturedListing featuredListing);
    }

    private FeaturedListener listener;
    /**
     * Holds HeaderItem and FeaturedListing objects together; it stays null until setListings runs,
     * and getItemCount reports that as zero rows.
     */
    private List<Object> items;

    public void setListener(FeaturedListener listener) {
        this.listener = listener;
    }

    /**
     * Reuses the same list: it clears it, adds the header, appends every listing, then redraws
     * everything. Example: three listings give four items, with the listings at positions 1 to 3.
     */
    public void setListings(List<FeaturedListing> listings) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        items.add(new HeaderItem());
        items.addAll(listings);
        notifyDataSetChanged();
    }

    /**
     * Expects setListings to have run, since it reads items directly. It changes the first listing
     * whose id matches and refreshes only that position; later entries with the same id are left
     * alone, and an unknown id changes nothing.
     */
    public void updateSelectedCount(int id, int selectedCount) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof FeaturedListing) {
                FeaturedListing listing = (FeaturedListing) item;
                if (listing.getId() == id) {
                    listing.setSelectedCount(selectedCount);
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Must agree with getItemViewType: 1 builds the header holder and 2 builds the listing
        // holder.
        switch (viewType) {
            case 1:
                View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_featured_listing_header, parent, false);
                return new HeaderViewHolder(headerView);

            case 2:
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_featured_list_home, parent, false);
                return new FeaturedListingViewHolder(itemView);

            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows need no data, so only FeaturedListing entries are passed to bind.
        if (!(items.get(position) instanceof HeaderItem) && items.get(position) instanceof FeaturedListing) {
            FeaturedListingViewHolder viewHolder = (FeaturedListingViewHolder) holder;
            viewHolder.bind((FeaturedListing) items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);

        // Any item that is not a HeaderItem is treated as a listing row.
        if (items.get(position) instanceof HeaderItem) {
            return 1;
        } else {
            return 2;
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
            // Tapping the header asks the listener to buy more slots.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBuyMoreClicked();
                    }
                }
            });
        }
    }

    private class FeaturedListingViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView expiredView;
        private TextView validityView;
        private TextView totalView;
        private TextView selectedView;
        private FrameLayout countLayout;
        private ImageView arrowView;

        /**
         * The model from the latest bind, which the row's click listener reads; it is null until
         * the first bind, and a tap is ignored in that case.
         */
        private FeaturedListing listing;

        public FeaturedListingViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            expiredView = itemView.findViewById(R.id.tv_expired);
            validityView = itemView.findViewById(R.id.tv_period_of_validity);
            totalView = itemView.findViewById(R.id.tv_total);
            selectedView = itemView.findViewById(R.id.tv_selected);
            countLayout = itemView.findViewById(R.id.property_count_layout);
            arrowView = itemView.findViewById(R.id.iv_arrow);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null && listing != null) {
                        listener.onListingClicked(listing);
                    }
                }
            });
        }

        public void bind(FeaturedListing featuredListing) {
            // A null model leaves the row and its stored listing as they were.
            if (featuredListing == null) {
                return;
            }

            listing = featuredListing;

            // Joins the property-for, property-type and district names, each only when it is
            // present and non-empty, with interval_point between them. The separator is added only
            // once the builder already holds text, so it never comes first. Example: with no
            // property type, the title is the property-for name, the separator, then the district
            // name.
            StringBuilder titleBuilder = new StringBuilder();

            if (featuredListing.getPropertyFor() != null
                    && !TextUtils.isEmpty(featuredListing.getPropertyFor().getName())) {
                titleBuilder.append(featuredListing.getPropertyFor().getName());
            }

            if (featuredListing.getPropertyType() != null
                    && !TextUtils.isEmpty(featuredListing.getPropertyType().getName())) {
                if (!TextUtils.isEmpty(titleBuilder.toString())) {
                    titleBuilder.append(itemView.getContext().getString(R.string.interval_point));
                }

                titleBuilder.append(featuredListing.getPropertyType().getName());
            }

            if (featuredListing.getDistrict() != null
                    && !TextUtils.isEmpty(featuredListing.getDistrict().getName())) {
                if (!TextUtils.isEmpty(titleBuilder.toString())) {
                    titleBuilder.append(itemView.getContext().getString(R.string.interval_point));
                }

                titleBuilder.append(featuredListing.getDistrict().getName());
            }

            titleView.setText(titleBuilder.toString());

            // The validity text is the begin time, then date_interval_point, then the end time.
            String subtitleBuilder = featuredListing.getBeginTime() +
                    itemView.getContext().getString(R.string.date_interval_point) +
                    featuredListing.getEndTime();
            validityView.setText(subtitleBuilder);

            // When the expired flag is null, all of the state handling below is skipped.
            if (featuredListing.getExpired() != null) {
                // Expired rows are greyed out and show the expired label instead of the counts and
                // the arrow. They also stop responding to taps, even though the click listener
                // stays set.
                if (featuredListing.getExpired()) {
                    titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.nr_text_quaternary));
                    validityView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.nr_text_quaternary));
                    arrowView.setVisibility(View.GONE);
                    expiredView.setVisibility(View.VISIBLE);
                    totalView.setVisibility(View.GONE);
                    selectedView.setVisibility(View.GONE);
                    itemView.setClickable(false);
                } else {
                    // When neither count is known, only the count area is hidden; the other views
                    // keep their current state.
                    if (featuredListing.getSelectedCount() == null
                            && (featuredListing.getUnselectedCount() == null)) {
                        countLayout.setVisibility(View.GONE);
                    } else {
                        countLayout.setVisibility(View.VISIBLE);
                        titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.nr_text_secondary));
                        validityView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.nr_text_tertiary));
                        expiredView.setVisibility(View.GONE);
                        arrowView.setVisibility(View.VISIBLE);
                        itemView.setClickable(true);

                        // A non-zero selected count takes priority over the total. Example:
                        // selected 0 with unselected 3 falls through to the total, which uses the
                        // plural resource with quantity 3; selected 2 shows the selected text with
                        // 2.
                        if (featuredListing.getSelectedCount() != null && featuredListing.getSelectedCount() != 0) {
                            totalView.setVisibility(View.GONE);
                            selectedView.setVisibility(View.VISIBLE);
                            selectedView.setText(itemView.getContext().getString(R.string.featured_listing_selected,
                                    featuredListing.getSelectedCount()));
                        } else {
                            if (featuredListing.getUnselectedCount() != null) {
                                totalView.setVisibility(View.VISIBLE);
                                selectedView.setVisibility(View.GONE);
                                // getQuantityString uses the unselected count both to choose the
                                // plural form and as the format argument.
                                totalView.setText(itemView.getContext().getResources().getQuantityString(
                                        R.plurals.featured_listing_total, featuredListing.getUnselectedCount(),
                                        featuredListing.getUnselectedCount()));
                            }
                        }
                    }
                }
            }
        }
    }
}
