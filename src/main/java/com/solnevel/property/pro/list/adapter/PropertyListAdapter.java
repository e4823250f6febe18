/*
 * Displays a user's property listings as rows in a RecyclerView built on a load-more adapter.
 * Listing rows get their own view type, and any other item is left to the parent adapter. The mode
 * passed to the constructor is fixed for the adapter's life. It decides whether rows bind
 * residential Property or CommercialProperty items and whether prices read as rent or sale. Each
 * row shows a cover, a price, a state badge and buttons that follow the listing's status. Row taps
 * go to an OnItemClickListener with the listing id, and button taps go to an OnItemActionListener.
 */
package com.solnevel.property.pro.list.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.imagegallery.util.DisplayUtil;
import com.solnevel.android.uikit.LoadMoreAdapter;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.list.model.CommercialProperty;
import com.solnevel.property.pro.list.model.Property;
import com.solnevel.property.pro.main.helper.CommonUtils;
import com.solnevel.property.pro.main.helper.GlideOptions;

import java.util.List;

public class PropertyListAdapter extends LoadMoreAdapter {

    /**
     * Listing mode: 1 and 3 show a rental price with the rental unit, while 2 and 4 show a sale
     * price without it. Any other value leaves the price views as they were.
     */
    private int mode;
    /**
     * Set only in the constructor and never changed afterwards. It drives the cast in
     * onBindViewHolder, the item picked in the holder's onClick, and whether the repost button can
     * appear.
     */
    private boolean isCommercial;

    public PropertyListAdapter(OnLoadMoreListener loadMoreListener, int mode) {
        super(loadMoreListener);
        this.mode = mode;
        // modes 3 and 4 list commercial properties
        if (this.mode == 3 || this.mode == 4) {
            isCommercial = true;
        }
    }

    /**
     * Both listeners may be null, and every use checks for null first, so a click with no listener
     * does nothing.
     */
    private OnItemClickListener clickListener;
    private OnItemActionListener actionListener;


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemActionListener(OnItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Returns 1 for Property and CommercialProperty items, which makes onCreateViewHolder inflate
     * a listing row. Every other item, including a null one, gets the parent's view type.
     */
    @Override
    public int getItemViewType(int position) {
        Object object = getItem(position);
        if (object != null && (object instanceof Property || object instanceof CommercialProperty)) {
            return 1;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_property_list, parent, false);
            return new PropertyViewHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast follows the adapter's mode, not the item's class. A commercial adapter must
        // therefore hold only CommercialProperty items in listing positions, and a residential one
        // only Property items. The parent's bind runs afterwards for every holder, listing rows
        // included.
        if (holder instanceof PropertyViewHolder) {
            if (isCommercial) {
                ((PropertyViewHolder) holder).bindCommercialProperty((CommercialProperty) getItem(position));
            } else {
                ((PropertyViewHolder) holder).bindProperty((Property) getItem(position));
            }
        }
        super.onBindViewHolder(holder, position);
    }

    /**
     * Finds the object with indexOf, which uses equals, so only the first matching occurrence is
     * removed. A null or empty list, or an object not in the list, changes nothing. The list
     * returned by getItems is changed in place.
     */
    public void removeItem(Object obj) {
        List<Object> list = getItems();
        if (list != null && list.size() > 0) {
            // With more than one item, the row removal is announced before the entry is removed,
            // so RecyclerView can animate the single row.
            if (list.size() != 1) {
                int index = list.indexOf(obj);
                if (index != -1) {
                    notifyItemRangeRemoved(index, 1);
                    list.remove(index);
                }
            } else {
                // When the list holds just one item, the adapter removes it and refreshes
                // everything at once instead of animating one row.
                int index = list.indexOf(obj);
                if (index != -1) {
                    list.remove(index);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * One holder binds either kind of listing, keeping the last bound item in property or
     * commercialProperty. The stored field is the one read later by the button handlers.
     */
    public class PropertyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Property property;
        private CommercialProperty commercialProperty;

        /**
         * Status of the bound listing, with null mapped to -1. Values 1 to 4 mean published,
         * pending, inactive and rejected, going by the labels each branch shows.
         */
        private int status;
        private ImageView coverImage;
        private TextView stateText;
        private TextView nameText;
        private TextView priceText;
        private TextView rentalUnitText;
        private TextView rejectedReasonText;
        private TextView unpublishButton;
        private TextView repostButton;
        private TextView editButton;
        private TextView publishButton;
        private TextView repostTimeText;
        private TextView viewCountText;
        private TextView commentCountText;
        private int coverSize;

        public PropertyViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_cover);
            stateText = (TextView) itemView.findViewById(R.id.tv_state);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            priceText = (TextView) itemView.findViewById(R.id.tv_price);
            rentalUnitText = (TextView) itemView.findViewById(R.id.tv_rental_unit);
            rejectedReasonText = (TextView) itemView.findViewById(R.id.tv_rejected_reason);
            unpublishButton = (TextView) itemView.findViewById(R.id.btn_un_publish);
            repostButton = (TextView) itemView.findViewById(R.id.btn_repost);
            editButton = (TextView) itemView.findViewById(R.id.btn_edit);
            publishButton = (TextView) itemView.findViewById(R.id.btn_publish);
            repostTimeText = (TextView) itemView.findViewById(R.id.tv_repost_time);
            viewCountText = (TextView) itemView.findViewById(R.id.tv_view_count);
            commentCountText = (TextView) itemView.findViewById(R.id.tv_comment_count);

            // The item view is first routed to this holder's onClick. Each bind call then replaces
            // that listener with one that reports the listing id to clickListener.
            itemView.setOnClickListener(this);
            itemView.findViewById(R.id.iv_more).setOnClickListener(this);
            unpublishButton.setOnClickListener(this);
            repostButton.setOnClickListener(this);
            editButton.setOnClickListener(this);
            publishButton.setOnClickListener(this);

            // Square thumbnail edge in pixels, 90 dp converted for the device density. It is used
            // for both the width and the height of the requested cover URL.
            coverSize = DisplayUtil.dpToPx(itemView.getContext(), 90f);
        }

        /**
         * A null listing or a null id returns at once without touching any view, so a recycled row
         * keeps the previous listing's contents. Skipping null ids also means the later unboxing
         * of getId in click handlers is safe for bound rows.
         */
        public void bindProperty(final Property property) {
            if (property == null || property.getId() == null) {
                return;
            }
            this.property = property;

            // The listing has a cover, so a thumbnail URL is built at coverSize by coverSize and
            // loaded with the shared Glide options.
            if (this.property.getCover() != null) {
                String coverUrl = ImageRequest.thumbnailUrl(this.property.getCover().getUrl(), coverSize, coverSize);
                Glide.with(itemView.getContext()).load(coverUrl).apply(GlideOptions.defaultOptions()).into(coverImage);
            } else {
                // Cancelling the Glide request stops an image still loading for the row's previous
                // listing from landing on this one. The row then shows a plain gray background
                // instead.
                Glide.with(itemView.getContext()).clear(coverImage);
                coverImage.setImageDrawable(null);
                coverImage.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.nr_gray_background));
            }
            nameText.setText(property.getDisplayName());

            // 租/售信息
            if (mode == 1) {
                priceText.setText(itemView.getResources().getString(R.string.label_rental_price, CommonUtils.formatNumber(this.property.getPrice())));
                rentalUnitText.setVisibility(View.VISIBLE);
            } else if (mode == 2) {
                priceText.setText(itemView.getResources().getString(R.string.label_sale_price, CommonUtils.formatNumber(this.property.getPrice())));
                rentalUnitText.setVisibility(View.GONE);
            }

            // 盘源状态
            status = this.property.getShowStatus() != null ? this.property.getShowStatus() : -1;
            // Visibility is reset before the status branches run. For status 4,
            // updateButtonVisibility shows publish and hides edit, then bindRejectedStatus flips
            // both for reasons 1 to 7. Reversing the order would undo the reason-specific buttons.
            updateButtonVisibility();
            // Any status outside 1 to 4, including -1 from a null status, sets neither the badge
            // nor any visibility. The row keeps whatever a previous bind left there.
            if (status == 1) {
                stateText.setText(itemView.getResources().getString(R.string.label_published));
                stateText.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.nr_green_secondary));

                // A null count shows as empty text instead of "null". The counts are only written
                // for published listings, because other statuses hide them.
                viewCountText.setText(this.property.getViewCount() != null ? String.valueOf(this.property.getViewCount()) : "");
                commentCountText.setText(this.property.getRelatedConversationsCount() != null ? String.valueOf(this.property.getRelatedConversationsCount()) : "");
            } else if (status == 2) {
                stateText.setText(itemView.getResources().getString(R.string.label_pending));
                stateText.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.nr_yellow_secondary));
            } else if (status == 3) {
                stateText.setText(itemView.getResources().getString(R.string.label_inactive));
                stateText.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.nr_text_tertiary));
            } else if (status == 4) {
                int rejectType = this.property.getRejectedReason() != null ? this.property.getRejectedReason() : -1;
                bindRejectedStatus(rejectType);
            }

            // 更新时间
            if (this.property.getUpdateTime() != null) {
                // The relative time from CommonUtils is wrapped in the update-time label. A null
                // update time clears the text so a recycled row does not show a stale time.
                repostTimeText.setText(itemView.getContext().getString(R.string.label_update_time,
                        CommonUtils.formatRelativeTime(itemView.getContext(), this.property.getUpdateTime())));
            } else {
                repostTimeText.setText(null);
            }
            // A fresh listener is set on every bind. It reads the holder's stored property when
            // clicked, so a tap reports the id of the most recently bound listing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(PropertyViewHolder.this.property.getId());
                    }
                }
            });
        }

        /**
         * Called only for status 4, after updateButtonVisibility. Reasons 1 to 7 each show their
         * own message and hide publish in favour of edit. Any other value, including -1 for a null
         * reason, clears the message and keeps publish visible. The rejected badge is set last,
         * whatever the reason.
         */
        private void bindRejectedStatus(int rejectType){
            switch (rejectType) {
                case 1:
                    publishButton.setVisibility(View.GONE);
                    editButton.setVisibility(View.VISIBLE);
                    rejectedReasonText.setText(R.string.label_rejected_reason_no_photo);
                    break;
                case 2:
                    publishButton.setVisibility(View.GONE);
                    editButton.setVisibility(View.VISIBLE);
                    rejectedReasonText.setText(R.string.label_rejected_reason_duplicate);
                    break;
                case 3:
                    publishButton.setVisibility(View.GONE);
                    editButton.setVisibility(View.VISIBLE);
                    rejectedReasonText.setText(R.string.label_rejected_reason_no_num);
                    break;
                case 4:
                    publishButton.setVisibility(View.GONE);
                    editButton.setVisibility(View.VISIBLE);
                    rejectedReasonText.setText(R.string.label_rejected_reason_no_num_photo);
                    break;
                case 5:
                    rejectedReasonText.setText(R.string.label_rejected_reason_watermark_issue);
                    publishButton.setVisibility(View.GONE);
                    editButton.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    rejectedReasonText.setText(R.string.label_rejected_reason_incomplete_address);
                    publishButton.setVisibility(View.GONE);
                    editButton.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    rejectedReasonText.setText(R.string.label_rejected_reason_others);
                    publishButton.setVisibility(View.GONE);
                    editButton.setVisibility(View.VISIBLE);
                    break;
                default:
                    rejectedReasonText.setText(null);
                    editButton.setVisibility(View.GONE);
                    publishButton.setVisibility(View.VISIBLE);
                    break;
            }
            stateText.setText(itemView.getResources().getString(R.string.label_rejected));
            stateText.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.nr_text_tertiary));
        }

        /**
         * Follows the same steps as bindProperty. The price is formatted with formatInteger, the
         * second counter shows the inquiry count, the rejection reason comes from getRejectType,
         * and the time comes from getEditTime.
         */
        public void bindCommercialProperty(CommercialProperty property) {
            if (property == null || property.getId() == null) {
                return;
            }
            this.commercialProperty = property;

            nameText.setText(commercialProperty.getDisplayName());

            if (commercialProperty.getCover() != null) {
                String coverUrl = ImageRequest.thumbnailUrl(commercialProperty.getCover().getUrl(), coverSize, coverSize);
                Glide.with(itemView.getContext()).load(coverUrl).apply(GlideOptions.defaultOptions()).into(coverImage);
            } else {
                Glide.with(itemView.getContext()).clear(coverImage);
                coverImage.setImageDrawable(null);
                coverImage.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.nr_gray_background));
            }
            // 租/售信息
            if (mode == 3) {
                priceText.setText(itemView.getResources().getString(R.string.label_rental_price, CommonUtils.formatInteger(commercialProperty.getPrice())));
                rentalUnitText.setVisibility(View.VISIBLE);
            } else if (mode == 4){
                priceText.setText(itemView.getResources().getString(R.string.label_sale_price, CommonUtils.formatInteger(commercialProperty.getPrice())));
                rentalUnitText.setVisibility(View.GONE);
            }

            // 盘源状态
            status = commercialProperty.getShowStatus() != null ? commercialProperty.getShowStatus() : -1;
            updateButtonVisibility();
            if (status == 1) {
                stateText.setText(itemView.getResources().getString(R.string.label_published));
                stateText.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.nr_green_secondary));

                viewCountText.setText(commercialProperty.getViewCount() != null ? String.valueOf(commercialProperty.getViewCount()) : "");
                commentCountText.setText(commercialProperty.getInquiryCount() != null ? String.valueOf(commercialProperty.getInquiryCount()) : "");
            } else if (status == 2) {
                stateText.setText(itemView.getResources().getString(R.string.label_pending));
                stateText.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.nr_yellow_secondary));
            } else if (status == 3) {
                stateText.setText(itemView.getResources().getString(R.string.label_inactive));
                stateText.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.nr_text_tertiary));
            } else if (status == 4) {
                int rejectType = commercialProperty.getRejectType() != null ? commercialProperty.getRejectType() : -1;
                bindRejectedStatus(rejectType);
            }

            // 更新时间
            if (commercialProperty.getEditTime() != null) {
                repostTimeText.setText(itemView.getContext().getString(R.string.label_update_time,
                        CommonUtils.formatRelativeTime(itemView.getContext(), commercialProperty.getEditTime())));
            } else {
                repostTimeText.setText(null);
            }
            // Reports commercialProperty's id, the field this method stores, rather than the
            // residential one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(PropertyViewHolder.this.commercialProperty.getId());
                    }
                }
            });
        }

        /**
         * Handles the four action buttons and the more icon, all registered in the constructor.
         * Unpublish, publish and more pass the whole bound object, while repost and edit pass only
         * its id. isCommercial picks the object, so the holder must have been bound by the
         * matching bind method first.
         */
        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.btn_un_publish:
                    if (actionListener != null) {
                        actionListener.onUnpublish(isCommercial ? commercialProperty : property);
                    }
                    break;
                case R.id.btn_repost:
                    if (actionListener != null) {
                        // getId is unboxed to int for onRepost. This is safe only for a bound row,
                        // since the bind methods reject listings with a null id.
                        actionListener.onRepost((isCommercial ? commercialProperty.getId() : property.getId()));
                    }
                    break;
                case R.id.btn_edit:
                    if (actionListener != null) {
                        actionListener.onEdit((isCommercial ? commercialProperty.getId() : property.getId()));
                    }
                    break;
                case R.id.btn_publish:
                    if (actionListener != null) {
                        actionListener.onPublish(isCommercial ? commercialProperty : property);
                    }
                    break;
                case R.id.iv_more:
                    if (actionListener != null) {
                        actionListener.onMore(isCommercial ? commercialProperty : property);
                    }
                    break;
            }
        }

        /**
         * Sets every button, counter and icon for statuses 1 to 4. Other statuses leave the views
         * unchanged. The view and comment icons are looked up with findViewById on each call.
         */
        private void updateButtonVisibility() {
            if (status == 1) {
                editButton.setVisibility(View.GONE);
                publishButton.setVisibility(View.GONE);
                rejectedReasonText.setVisibility(View.GONE);
                unpublishButton.setVisibility(View.VISIBLE);
                viewCountText.setVisibility(View.VISIBLE);
                commentCountText.setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.iv_view).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.iv_comment).setVisibility(View.VISIBLE);
                // Published commercial listings get no repost button, while published residential
                // listings do.
                if (PropertyListAdapter.this.isCommercial) {
                    repostButton.setVisibility(View.GONE);
                } else {
                    repostButton.setVisibility(View.VISIBLE);
                }
            } else if (status == 2) {
                editButton.setVisibility(View.GONE);
                publishButton.setVisibility(View.GONE);
                rejectedReasonText.setVisibility(View.GONE);
                unpublishButton.setVisibility(View.GONE);
                repostButton.setVisibility(View.GONE);
                viewCountText.setVisibility(View.GONE);
                commentCountText.setVisibility(View.GONE);
                itemView.findViewById(R.id.iv_view).setVisibility(View.GONE);
                itemView.findViewById(R.id.iv_comment).setVisibility(View.GONE);
            } else if (status == 3) {
                editButton.setVisibility(View.GONE);
                rejectedReasonText.setVisibility(View.GONE);
                unpublishButton.setVisibility(View.GONE);
                repostButton.setVisibility(View.GONE);
                publishButton.setVisibility(View.VISIBLE);
                viewCountText.setVisibility(View.GONE);
                commentCountText.setVisibility(View.GONE);
                itemView.findViewById(R.id.iv_view).setVisibility(View.GONE);
                itemView.findViewById(R.id.iv_comment).setVisibility(View.GONE);
            } else if (status == 4) {
                editButton.setVisibility(View.GONE);
                publishButton.setVisibility(View.VISIBLE);
                rejectedReasonText.setVisibility(View.VISIBLE);
                unpublishButton.setVisibility(View.GONE);
                repostButton.setVisibility(View.GONE);
                viewCountText.setVisibility(View.GONE);
                commentCountText.setVisibility(View.GONE);
                itemView.findViewById(R.id.iv_view).setVisibility(View.GONE);
                itemView.findViewById(R.id.iv_comment).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives the unboxed id of the tapped row's listing.
     */
    public interface OnItemClickListener {
        void onItemClick(int id);
    }

    /**
     * T is Property for a residential adapter and CommercialProperty for a commercial one. The
     * adapter stores the listener as a raw type, so the type argument is not checked.
     */
    public interface OnItemActionListener<T> {
        void onUnpublish(T data);

        void onRepost(int id);

        void onEdit(int id);

        void onPublish(T data);

        void onMore(T data);
    }
}
