/*
 * Shows rental listings inside a load-more list and leaves every row that is not a RentalDetail to
 * the base class. getItemViewType tags RentalDetail items with their own type, and
 * onCreateViewHolder inflates the listing layout for that type. onBindViewHolder passes the item
 * and position to RentalViewHolder.bind, which fills in name, type line, cover image, price and
 * status and attaches the click listener. The userType given at construction decides whether the
 * type line shows the lease type or the bedroom count.
 */
package com.solnevel.android.usercenter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.request.DefaultRequestListener;
import com.solnevel.android.imageloader.transform.PlaceholderTransformation;
import com.solnevel.android.imageloader.transform.Transformation;
import com.solnevel.android.restfulapi.property.model.rental.RentalDetail;
import com.solnevel.android.restfulapi.property.model.rental.RentalOptionLabels;
import com.solnevel.android.uikit.LoadMoreAdapter;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.util.SparseStringParser;
import com.solnevel.android.usercenter.util.UserCenterUtils;

public class PropertyListAdapter extends LoadMoreAdapter {
    /**
     * Keeps RentalDetail rows apart from the view types the base class handles in
     * onCreateViewHolder and onBindViewHolder.
     */
    private final static int ITEM_RENTAL = 22;

    private OnItemClickListener itemClickListener;
    public Context context;
    /**
     * Compared with "USER_PROPERTY_RENTAL" in bind to choose the second label on the type line.
     */
    private final String userType;

    public interface OnItemClickListener {
        public void onItemClick(View view, RentalDetail property, int position);
    }

    /**
     * The click handler reads this field when clicked, so a listener set later still applies to
     * rows that are already bound.
     */
    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == ITEM_RENTAL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nuc_item_user_property, parent, false);
            return new RentalViewHolder(view);
        } else
            return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * getItemViewType gives type ITEM_RENTAL only to RentalDetail items, so a RentalViewHolder
     * always receives one and the cast holds.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RentalViewHolder) {
            RentalViewHolder rentalViewHolder = (RentalViewHolder) holder;
            rentalViewHolder.bind((RentalDetail) getItem(position), position);
        } else
            super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position) instanceof RentalDetail) {
            return ITEM_RENTAL;
        }
        return super.getItemViewType(position);
    }

    /**
     * loadListener goes to LoadMoreAdapter. userType is final, so the type-line choice stays fixed
     * for the adapter's life.
     */
    public PropertyListAdapter(OnLoadMoreListener loadListener, Context context,String userType) {
        super(loadListener);

        this.context = context;
        this.userType = userType;
    }

    class RentalViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView typeView;
        ImageView iconView;
        TextView priceView;
        TextView statusView;

        public RentalViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_item_name);
            typeView = (TextView) itemView.findViewById(R.id.tv_item_type);
            iconView = (ImageView) itemView.findViewById(R.id.iv_item_icon);
            priceView = (TextView) itemView.findViewById(R.id.tv_property_price);
            statusView = (TextView) itemView.findViewById(R.id.tv_property_status);
        }

        public void bind(final RentalDetail data, final int position) {
            // Skips binding when there is no id, idLabel is false or the name is null. A skipped
            // row has its views and click listener cleared.
            if (data == null || data.getId() == null || !data.getIdLabel() || data.getName() == null) {
                itemView.setOnClickListener(null);
                nameView.setText("");
                typeView.setText("");
                priceView.setText("");
                statusView.setVisibility(View.INVISIBLE);
                iconView.setImageResource(R.drawable.nuc_avatar_default);
                itemView.setBackgroundResource(R.color.white);
                return;
            }
            // Cleared first so that a row with a null property type does not keep a recycled
            // holder's old name.
            nameView.setText("");
            if(data.getPropertyType() != null) {

                String name = "";
                // The name is prefixed only when the property type is not 1. For example, name
                // "Sunset", building "Tower A" and street "Main St" give "Sunset,Tower A Main St",
                // and type 1 gives "Tower A Main St".
                if (data.getPropertyType()!=1&&!TextUtils.isEmpty(data.getName())) {
                    name = data.getName() + ",";
                }

                nameView.setText(String.format("%s%s %s",
                        name,
                        data.getBuilding(), data.getStreet()));
            }

            // Parses the bedroom labels from the resource array on every bind; the label is looked
            // up later by the numeric value of the bedroom string.
            SparseArray bedroomNames=SparseStringParser.parseStringArray(itemView.getContext(), R.array.property_bedrooms);

            typeView.setText("");
            // Both branches use the same format string. The rental user type fills the second slot
            // with the lease-type label, and any other user type fills it with the bedroom label.
            if ("USER_PROPERTY_RENTAL".equals(userType)) {
                if(data.getPropertyType() != null && data.getLeaseType()!=null )
                typeView.setText(String.format(itemView.getContext().getString(R.string.nuc_rental_list_room_entire_unit_info),
                        RentalOptionLabels.getBuildingTypeLabel(data.getPropertyType()),
                        RentalOptionLabels.getPropertyTypeLabel(data.getLeaseType())));
            } else {
                // getBedroom is parsed with Integer.parseInt, so a non-numeric value throws
                // NumberFormatException, and a number missing from the array gives a null label.
                if(data.getPropertyType() != null && data.getBedroom() != null )
                typeView.setText(String.format(itemView.getContext().getString(R.string.nuc_rental_list_room_entire_unit_info),
                        RentalOptionLabels.getBuildingTypeLabel(data.getPropertyType()),
                        bedroomNames.get(Integer.parseInt(data.getBedroom()))));
            }

            // Without a cover URL, the default avatar is set directly so that a recycled holder
            // does not keep another row's image.
            if (data.getCover() != null && data.getCover().getUrl() != null) {
                ImageRequest.with(itemView.getContext())
                        .url(data.getCover().getUrl())
                        .transform(new Transformation[]{new PlaceholderTransformation()})
                        .transition(new DefaultRequestListener())
                        .error(R.drawable.nuc_avatar_default)
                        .placeholder(R.drawable.nuc_avatar_default)
                        .into(iconView);
            } else {
                iconView.setImageResource(R.drawable.nuc_avatar_default);
            }
            // Always prefixes "$" to the value formatted by UserCenterUtils.formatNumber.
            priceView.setText(String.valueOf("$"+UserCenterUtils.formatNumber(data.getPrice())));
            if (data.getStatus() != null) {
                // Status 1 hides the badge on a white row, and status 2 shows a yellow pending
                // badge on a white row. Any other value shows a grey unavailable badge and greys
                // the row background.
                switch (data.getStatus()) {
                    case 1:
                        statusView.setVisibility(View.INVISIBLE);
                        itemView.setBackgroundResource(R.color.white);
                        break;
                    case 2:
                        statusView.setTextColor(itemView.getResources().getColor(R.color.nb_secondary_yellow));
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText(R.string.nuc_property_status_pending);
                        statusView.setBackground(itemView.getResources().getDrawable(R.drawable.nuc_stroke_rect_yellow));
                        itemView.setBackgroundResource(R.color.white);
                        break;
                    default:
                        statusView.setTextColor(itemView.getResources().getColor(R.color.nr_text_tertiary));
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText(R.string.nuc_property_status_unavailable);
                        statusView.setBackground(itemView.getResources().getDrawable(R.drawable.nuc_stroke_rect_grey));
                        itemView.setBackgroundResource(R.color.nr_gray_pressed);
                        break;
                }
            } else {

                // With no status, the row is reset to the white, badge-free state, since the
                // holder may have shown a pending or unavailable row before.
                itemView.setBackgroundResource(R.color.white);
                statusView.setVisibility(View.INVISIBLE);
            }

            // Captures this bind's data and position, so a click reports the item the row was last
            // bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, data, position);
                    }
                }
            });
        }
    }
}
