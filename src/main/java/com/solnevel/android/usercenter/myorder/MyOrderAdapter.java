/*
 * Gives list items that are Order objects their own view type (1) and row layout, and leaves every
 * other item to the AdRecyclerAdapter superclass. getItemViewType picks type 1 for Order items,
 * onCreateViewHolder inflates the order row for that type, and onBindViewHolder passes the Order
 * to OrderViewHolder.bind. bind fills the row from the order's business line and business status:
 * category, status, cover image, price line, total and pay button. One OnOrderClickListener, set
 * through setListener, is shared by all rows and is read both at bind time and at click time.
 */
package com.solnevel.android.usercenter.myorder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevel.android.ad.AdRecyclerAdapter;
import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.request.DefaultRequestListener;
import com.solnevel.android.imageloader.transform.SepiaTransformation;
import com.solnevel.android.imageloader.transform.Transformation;
import com.solnevel.android.restfulapi.poi.model.umbrella.RentPlan;
import com.solnevel.android.restfulapi.usercenter.model.Order;
import com.solnevel.android.uikit.LoadMoreAdapter;
import com.solnevel.android.usercenter.R;

import java.text.DecimalFormat;

public class MyOrderAdapter extends AdRecyclerAdapter {

    /**
     * Shared by every row. Click handlers are attached only to rows bound while this is non-null,
     * so setting it late affects only rows bound or rebound afterwards.
     */
    private OnOrderClickListener listener;

    public MyOrderAdapter(Context context, LoadMoreAdapter.OnLoadMoreListener loadMoreListener) {
        super(context, loadMoreListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 must match the value getItemViewType returns for Order items. Any other type is
        // created by the superclass.
        if (viewType == 1) {
            View root = LayoutInflater.from(this.context).inflate(R.layout.nuc_layout_my_order_list_item, parent, false);
            return new OrderViewHolder(root);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only type 1 produces an OrderViewHolder, and getItemViewType gives type 1 only to Order
        // items, so the cast to Order holds here.
        if (holder instanceof OrderViewHolder) {
            ((OrderViewHolder) holder).bind((Order) getItem(position));
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 1 is also checked in onCreateViewHolder. Changing one without the other would send Order
        // items to the superclass's holders.
        if (getItem(position) instanceof Order) {
            return 1;
        }

        return super.getItemViewType(position);
    }

    public void setListener(OnOrderClickListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks get the clicked view and the Order of the row that was bound.
     */
    public interface OnOrderClickListener {
        void onItemClick(View v, Order order);
        void onPayClick(View v, Order order);
    }

    /**
     * An inner class, so it can read the adapter's context and listener. Child views are looked up
     * once here and reused on every bind.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView categoryText;
        TextView statusText;
        ImageView coverImage;
        TextView titleText;
        TextView priceQuantityText;
        TextView totalText;
        TextView payButton;

        public OrderViewHolder(View itemView) {
            super(itemView);
            categoryText = (TextView) itemView.findViewById(R.id.tv_category);
            statusText = (TextView) itemView.findViewById(R.id.tv_status);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_cover);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            priceQuantityText = (TextView) itemView.findViewById(R.id.tv_price_quantity);
            totalText = (TextView) itemView.findViewById(R.id.tv_total);
            payButton = (TextView) itemView.findViewById(R.id.btn_pay);
        }

        /**
         * Every text view, the cover and the pay button's visibility are set on each call, even to
         * empty text, so a recycled row does not keep the previous order's values.
         */
        public void bind(final Order order) {
            // The item handler checks the listener again at click time, so clearing it later stops
            // item callbacks.
            if (listener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(v, order);
                        }
                    }
                });

                payButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPayClick(v, order);
                    }
                });
            }

            // Both helpers return null for business lines or statuses they don't map, and TextView
            // shows null text as empty.
            categoryText.setText(categoryLabel(order));
            statusText.setText(statusLabel(order));

            // Without a cover or with an empty URL, no request is made and coverImage is
            // cleared.
            if (order.getCoverPicture() != null && !TextUtils.isEmpty(order.getCoverPicture().getUrl())) {
                // The cover is requested at the cover dimension size and passed through a sepia
                // transformation before it is placed into coverImage.
                ImageRequest.with(context)
                        .url(order.getCoverPicture().getUrl())
                        .size(context.getResources().getDimensionPixelSize(R.dimen.nuc_my_order_cover_picture_width),
                                context.getResources().getDimensionPixelSize(R.dimen.nuc_my_order_cover_picture_height))
                        .transform(new Transformation[]{new SepiaTransformation()})
                        .transition(new DefaultRequestListener())
                        .into(coverImage);
            } else {
                coverImage.setImageDrawable(null);
            }

            titleText.setText(order.getTitle());

            if (order.getBusinessLine() == 3) {
                if (order.getProperties() != null && order.getProperties().getUmbrellaSharingData() != null
                        && order.getProperties().getUmbrellaSharingData().getRentPlan() != null) {
                    RentPlan rentPlan = order.getProperties().getUmbrellaSharingData().getRentPlan();
                    String periodTypeDesc = "";
                    // getPeriodType returns a boxed value, so it is null-checked before the
                    // comparison. Only type 1 adds the hour unit. Any other type adds an empty
                    // unit.
                    if (rentPlan.getPeriodType() != null && rentPlan.getPeriodType() == 1) {
                        periodTypeDesc = context.getString(R.string.nuc_order_umbrella_price_quantity_unit_hour);
                    }
                    // "##0.##" keeps at most two decimals and at least one integer digit. For
                    // example, 2.5 gives "2.5", 3.0 gives "3", 0.5 gives "0.5" and 1.234 gives
                    // "1.23".
                    priceQuantityText.setText(context.getString(R.string.nuc_order_umbrella_price_quantity_format,
                            new DecimalFormat("##0.##").format(rentPlan.getUnitPrice()),
                            rentPlan.getPeriodAmount(), periodTypeDesc));
                } else {
                    priceQuantityText.setText("");
                }
            } else {
                // Other business lines pass the order's own unit price and quantity to a different
                // format string.
                priceQuantityText.setText(context.getString(R.string.nuc_order_price_quantity_format,
                        order.getUnitPrice(), order.getQuantity()));
            }

            // Umbrella totals depend on status. 2 shows the not-started label, 3 shows the running
            // cost from the umbrella detail, and 4 to 7 show the total price. Any other status
            // clears totalText.
            if (order.getBusinessLine() == 3) {
                switch (order.getBusinessStatus()) {
                    case 2:
                        totalText.setText(context.getString(R.string.nuc_label_order_list_not_start_bill));
                        break;
                    case 3:
                        if (order.getProperties() != null && order.getProperties().getUmbrellaSharingData() != null
                                && order.getProperties().getUmbrellaSharingData().getRentAmount() != null) {
                            totalText.setText(context.getString(R.string.nuc_label_order_list_cost,
                                    order.getProperties().getUmbrellaSharingData().getRentAmount()));
                        } else {
                            totalText.setText("");
                        }
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        totalText.setText(context.getString(R.string.nuc_label_order_list_cost, order.getTotalPrice()));
                        break;
                    default:
                        totalText.setText("");
                        break;
                }
            } else {
                totalText.setText(context.getString(R.string.nuc_order_total_price_format, order.getTotalPrice()));
            }

            payButton.setVisibility(payButtonVisibility(order));
        }

        private String statusLabel(Order order) {
            if (order.getBusinessLine() == 1) {
                switch (order.getBusinessStatus()) {
                    case 1: return context.getString(R.string.nuc_label_coupon_order_status_pending);
                    case 2: return context.getString(R.string.nuc_label_coupon_order_status_paid);
                    // Statuses 3 and 4 share the cancelled label.
                    case 3:
                    case 4: return context.getString(R.string.nuc_label_coupon_order_status_cancelled);
                    case 5: return context.getString(R.string.nuc_label_coupon_order_status_refunded);
                }
            } else if (order.getBusinessLine() == 2) {
                switch (order.getBusinessStatus()) {
                    case 1: return context.getString(R.string.nuc_label_phone_top_up_order_status_pending);
                    case 2: return context.getString(R.string.nuc_label_phone_top_up_order_status_charging);
                    case 3: return context.getString(R.string.nuc_label_phone_top_up_order_status_charged);
                    case 4: return context.getString(R.string.nuc_label_phone_top_up_order_status_cancelled);
                    case 5: return context.getString(R.string.nuc_label_phone_top_up_order_status_refunded);
                    case 6: return context.getString(R.string.nuc_label_phone_top_up_order_status_failed);
                }
            } else if (order.getBusinessLine() == 4) {
                switch (order.getBusinessStatus()) {
                    case 1: return context.getString(R.string.nuc_label_wechat_top_up_order_status_pending);
                    case 2: return context.getString(R.string.nuc_label_wechat_top_up_order_status_charging);
                    case 3: return context.getString(R.string.nuc_label_wechat_top_up_order_status_charged);
                    case 4: return context.getString(R.string.nuc_label_wechat_top_up_order_status_cancelled);
                    case 5: return context.getString(R.string.nuc_label_wechat_top_up_order_status_refunded);
                    case 6: return context.getString(R.string.nuc_label_wechat_top_up_order_status_failed);
                }
            } else if (order.getBusinessLine() == 3) {
                switch (order.getBusinessStatus()) {
                    case 2: return context.getString(R.string.nuc_umbrella_to_be_borrowed);
                    case 3: return context.getString(R.string.nuc_umbrella_rental_in_progress);
                    case 4: return context.getString(R.string.nuc_umbrella_return_succ);
                    case 5: return context.getString(R.string.nuc_umbrella_order_cancel_refunding);
                    case 6: return context.getString(R.string.nuc_umbrella_order_cancel_refunded);
                    case 7: return context.getString(R.string.nuc_umbrella_label_completed);
                }
            }

            return null;
        }

        private String categoryLabel(Order order) {
            switch (order.getBusinessLine()) {
                case 1: return context.getString(R.string.nuc_label_coupon);
                case 2: return context.getString(R.string.nuc_label_phone_top_up);
                case 3: return context.getString(R.string.nuc_label_umbrella);
                case 4: return context.getString(R.string.nuc_label_wechat_top_up);
            }

            return null;
        }

        private int payButtonVisibility(Order order) {
            if ((order.getBusinessLine() == 1 && order.getBusinessStatus() == 1)
                    || (order.getBusinessLine() == 2 && order.getBusinessStatus() == 1)
                    || (order.getBusinessLine() == 4 && order.getBusinessStatus() == 1)) {
                return View.VISIBLE;
            }

            return View.GONE;
        }
    }

}
