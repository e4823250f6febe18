/*
 * Paged list of properties that can be picked for reposting, built on a load-more adapter.
 * Selection has two modes. Normally selectedIds holds the ticked ids. After select-all,
 * deselectedIds holds the unticked ones and every other item counts as chosen. Each page given to
 * setItems or appendItems gets its flags from those lists before display, and checkbox changes
 * update the lists. Count changes are posted on EventBus as EventUpdateSelectCount. When rows are
 * not selectable, they show a status label instead of a checkbox.
 */
package com.solnevel.property.pro.profile.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.imagegallery.util.DisplayUtil;
import com.solnevel.android.uikit.LoadMoreAdapter;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.main.helper.CommonUtils;
import com.solnevel.property.pro.main.helper.GlideOptions;
import com.solnevel.property.pro.profile.model.EventUpdateSelectCount;
import com.solnevel.property.pro.profile.model.RepostProperty;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RepostPropertyAdapter extends LoadMoreAdapter {

    /**
     * Ids ticked while select-all is off. The setters replace the list reference, so a caller's
     * list is the one later cleared and changed.
     */
    private List<Integer> selectedIds = new ArrayList<>();
    /**
     * Ids unticked while select-all is on.
     */
    private List<Integer> deselectedIds = new ArrayList<>();
    private int businessType;
    private boolean selectable;
    private boolean selectAll;
    /**
     * Count of all properties, set by the caller; it is used only to derive the selected count
     * under select-all.
     */
    private int totalCount;

    public RepostPropertyAdapter(OnLoadMoreListener listener,
                                 int businessType, boolean selectable) {
        super(listener);

        this.businessType = businessType;
        this.selectable = selectable;
    }

    public void setSelectedIds(List<Integer> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public void setDeselectedIds(List<Integer> deselectedIds) {
        this.deselectedIds = deselectedIds;
    }

    public void setSelectAll(boolean selectAll) {
        // Switches mode, resets every loaded row and posts the new count.
        applySelectAll(selectAll, true);
    }

    /**
     * With updateCount false, the mode and rows change but no count event is posted.
     */
    public void applySelectAll(boolean selectAll, boolean updateCount) {
        this.selectAll = selectAll;
        resetSelection();

        if (updateCount) {
            postSelectionCount();
        }
    }

    @Override
    public void setItems(List<?> items, boolean showFooter) {
        // Flags are applied before super stores the items, so the first bind already shows the
        // right checkbox state.
        applySelectionState(items);

        super.setItems(items, showFooter);
    }

    @Override
    public void appendItems(List<?> items, boolean hasLoadMore) {
        applySelectionState(items);

        super.appendItems(items, hasLoadMore);
    }

    private void applySelectionState(List<?> items) {
        // A null or empty page needs no flags.
        if (items == null || items.size() == 0) {
            return;
        }

        if (selectAll) {
            // With nothing deselected, every property on the page is ticked.
            if (deselectedIds == null || deselectedIds.size() == 0) {
                for (Object object : items) {
                    if (object instanceof RepostProperty) {
                        RepostProperty property = (RepostProperty) object;
                        property.setSelected(true);
                    }
                }

                return;
            }

            // Every item is selected unless its id was deselected
            for (Object object : items) {
                if (object instanceof RepostProperty) {
                    RepostProperty property = (RepostProperty) object;
                    property.setSelected(!deselectedIds.contains(property.getId()));
                }
            }
        } else {
            // Only ids in selectedIds are ticked; other items keep whatever flag they already
            // carry.
            if (selectedIds == null || selectedIds.size() == 0) {
                return;
            }

            // The nested loop makes one comparison per id per item; for example, 5 ids over a
            // 20-item page is 100 checks.
            for (int selectedId : selectedIds) {
                for (Object object : items) {
                    if (object instanceof RepostProperty) {
                        RepostProperty property = (RepostProperty) object;
                        if (property.getId() == selectedId) {
                            property.setSelected(true);
                        }
                    }
                }
            }
        }
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Runs on every mode switch. It clears both id lists, sets each loaded row to the new mode and
     * redraws. With no loaded items it returns first and leaves both lists as they were.
     */
    private void resetSelection() {
        List<Object> items = getItems();

        if (items == null || items.size() == 0) {
            return;
        }

        deselectedIds.clear();
        selectedIds.clear();

        for (Object object : items) {
            if (object instanceof RepostProperty) {
                RepostProperty property = (RepostProperty) object;
                property.setSelected(selectAll);
            }
        }

        notifyDataSetChanged();
    }

    public List<Integer> getSelectedIds() {
        return selectedIds;
    }

    public List<Integer> getDeselectedIds() {
        return deselectedIds;
    }

    /**
     * Under select-all the count is totalCount minus the unticked ids, so 50 total with 3 unticked
     * posts 47. Otherwise it is the size of selectedIds. Both events carry the business type.
     */
    private void postSelectionCount() {
        if (selectAll) {
            EventBus.getDefault().post(
                new EventUpdateSelectCount((totalCount - deselectedIds.size()), businessType));
        } else {
            EventBus.getDefault().post(
                new EventUpdateSelectCount(selectedIds.size(), businessType));
        }
    }

    /**
     * View type 1 marks a property row; anything else goes to the base class.
     */
    @Override
    public int getItemViewType(int position) {
        Object object = getItem(position);
        if (object != null && object instanceof RepostProperty) {
            return 1;
        }

        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_repost_property, parent, false);

            return new PropertyViewHolder(view);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Property rows are bound here, and then the base class gets its turn for every holder.
        if (holder instanceof PropertyViewHolder) {
            ((PropertyViewHolder) holder).bind((RepostProperty) getItem(position));
        }

        super.onBindViewHolder(holder, position);
    }

    public class PropertyViewHolder extends RecyclerView.ViewHolder {

        private TextView stateText;
        private TextView titleText;
        private CheckBox checkBox;
        private ImageView coverImage;
        private TextView priceText;
        private TextView unitText;
        /**
         * A 90 dp edge in pixels, passed as both width and height to thumbnailUrl.
         */
        private int coverSize;

        public PropertyViewHolder(View itemView) {
            super(itemView);

            stateText = itemView.findViewById(R.id.tv_state);
            titleText = itemView.findViewById(R.id.tv_title);
            checkBox = itemView.findViewById(R.id.checkbox);
            coverImage = itemView.findViewById(R.id.iv_cover);
            priceText = itemView.findViewById(R.id.tv_price);
            unitText = itemView.findViewById(R.id.tv_unit);
            coverSize = DisplayUtil.dpToPx(itemView.getContext(), 90);
        }

        public void bind(final RepostProperty property) {
            if (selectable) {
                checkBox.setVisibility(View.VISIBLE);
                stateText.setVisibility(View.GONE);
                // The old listener is removed before setChecked. Otherwise a recycled row would
                // fire the previous item's listener and change the id lists.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(property.isSelected());
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        property.setSelected(isChecked);

                        // Unticking adds the id to deselectedIds under select-all, or removes it
                        // from selectedIds otherwise; ticking does the reverse. The count is
                        // posted after each change.
                        if (!isChecked) {
                            if (selectAll) {
                                deselectedIds.add(property.getId());
                            } else {
                                selectedIds.remove(property.getId());
                            }
                        } else {
                            if (selectAll) {
                                deselectedIds.remove(property.getId());
                            } else {
                                selectedIds.add(property.getId());
                            }
                        }

                        postSelectionCount();
                    }
                });

                // A tap anywhere on the row flips the checkbox, which runs the listener above.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                });
            } else {
                checkBox.setVisibility(View.GONE);
                stateText.setVisibility(View.VISIBLE);

                // Status 1 shows as published and 2 as pending. Anything else, including null,
                // shows as inactive.
                int propertyStatus = property.getStatus() != null ? property.getStatus() : -1;
                if (propertyStatus == 1) {
                    stateText.setText(itemView.getResources().getString(R.string.label_published));
                    stateText.setBackgroundColor(
                        ContextCompat.getColor(itemView.getContext(), R.color.nr_green_secondary));
                } else if (propertyStatus == 2) {
                    stateText.setText(itemView.getResources().getString(R.string.label_pending));
                    stateText.setBackgroundColor(
                        ContextCompat.getColor(itemView.getContext(), R.color.nr_yellow_secondary));
                } else {
                    stateText.setText(itemView.getResources().getString(R.string.label_inactive));
                    stateText.setBackgroundColor(
                        ContextCompat.getColor(itemView.getContext(), R.color.nr_text_tertiary));
                }
            }

            titleText.setText(property.getName());

            // Business type 1 shows the rental price with the unit label; type 2 shows the sale
            // price without it.
            if (businessType == 1) {
                priceText.setText(
                    itemView.getResources().getString(R.string.label_rental_price,
                        CommonUtils.formatNumber(property.getPrice())));
                unitText.setVisibility(View.VISIBLE);
            } else if (businessType == 2) {
                priceText.setText(
                    itemView.getResources().getString(R.string.label_sale_price,
                        CommonUtils.formatNumber(property.getPrice())));
                unitText.setVisibility(View.GONE);
            }

            // With a cover, a square thumbnail of coverSize pixels is loaded with Glide. Without
            // one, the image is cleared and a gray background is set, so a recycled row shows no
            // old picture.
            if (property.getCover() != null) {
                String coverUrl = ImageRequest.thumbnailUrl(property.getCover().getUrl(), coverSize, coverSize);
                Glide.with(itemView.getContext())
                    .load(coverUrl)
                    .apply(GlideOptions.defaultOptions())
                    .into(coverImage);
            } else {
                coverImage.setImageDrawable(null);
                coverImage.setBackgroundColor(
                    ContextCompat.getColor(itemView.getContext(), R.color.nr_gray_background));
            }
        }
    }
}
