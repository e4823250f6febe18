/*
 * Shows a paged list of point-exchange orders in a RecyclerView. Callers feed pages through
 * addOrders, which appends them to a list created on the first non-empty page and then refreshes
 * the whole view; clear empties that list. When a holder is created, onCreateViewHolder chooses
 * between a no-result layout and an order layout, depending on whether the list is empty at that
 * moment. Each OrderViewHolder then binds one Order, using the adapter's context for strings and
 * colours. Until the first non-empty page arrives the list is null and getItemCount reports 0, so
 * the RecyclerView asks for no holders.
 */
package com.solnevel.android.usercenter.point.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.request.DefaultRequestListener;
import com.solnevel.android.imageloader.transform.PlaceholderTransformation;
import com.solnevel.android.imageloader.transform.Transformation;
import com.solnevel.android.restfulapi.common.model.Image;
import com.solnevel.android.restfulapi.usercenter.point.model.Delivery;
import com.solnevel.android.restfulapi.usercenter.point.model.Order;
import com.solnevel.android.restfulapi.usercenter.point.model.OrderItem;
import com.solnevel.android.usercenter.R;
import com.solnevel.living.base.utils.DateFormatter;

import java.util.ArrayList;
import java.util.List;

public class OrderHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used both to inflate layouts and, from the inner holder class, to look up strings and
     * colours.
     */
    public Context context;
    /**
     * Null until the first non-empty addOrders call; getItemCount guards against that null.
     */
    private List<Order> orders;

    /**
     * Set from the most recent non-empty page and reset to false by clear.
     */
    private boolean hasMore = false;

    public OrderHistoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOrderViewHolder(parent, viewType);
    }

    /**
     * viewType is ignored. The layout depends only on whether orders is empty when the holder is
     * created, not on the position. orders must be non-null here, which holds whenever
     * getItemCount is above zero.
     */
    public OrderViewHolder createOrderViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (orders.isEmpty()) {
            v = LayoutInflater.from(context)
                    .inflate(R.layout.nuc_pc_layout_exchange_history_no_result, parent, false);
        } else {
            v = LayoutInflater.from(context)
                    .inflate(R.layout.nuc_pc_layout_exchange_history_item, parent, false);
        }

        return new OrderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOrderHolder((OrderViewHolder) holder, position);
    }

    /**
     * position indexes orders directly, with no header or footer offset.
     */
    public void bindOrderHolder(OrderViewHolder holder, int position) {
        holder.bind(orders.get(position));
    }

    @Override
    public int getItemCount() {
        if (orders != null) {
            return orders.size();
        }
        return 0;
    }

    /**
     * A null or empty page is ignored entirely: hasMore keeps its old value and no refresh is
     * triggered. Non-empty pages are appended in call order.
     */
    public void addOrders(List<Order> orders, boolean hasMore) {
        if (orders != null && orders.size() > 0) {
            if (this.orders == null) {
                this.orders = new ArrayList();
            }
            this.orders.addAll(orders);
            this.hasMore = hasMore;

            OrderHistoryAdapter.this.notifyDataSetChanged();
        }
    }

    /**
     * Does not notify the RecyclerView, so the cleared state is shown only after a later addOrders
     * call or a notify from the caller. The list object is kept and reused by the next addOrders.
     */
    public void clear() {
        if (orders != null) {
            orders.clear();
        }
        this.hasMore = false;
    }

    /**
     * An inner (non-static) class, so bind can reach the adapter's context through
     * OrderHistoryAdapter.this.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView deliveryCompanyView;
        ImageView coverImageView;
        TextView titleView;
        TextView orderNoView;
        TextView statusView;
        TextView pointsView;
        TextView pointTypeView;
        TextView dateView;

        OrderViewHolder(View view) {
            super(view);
            deliveryCompanyView = view.findViewById(R.id.delivery_company);
            coverImageView = view.findViewById(R.id.iv_cover_photo);
            titleView = view.findViewById(R.id.tv_title);
            orderNoView = view.findViewById(R.id.tv_order_no);
            statusView = view.findViewById(R.id.tv_status);
            pointsView = view.findViewById(R.id.tv_point);
            pointTypeView = view.findViewById(R.id.point);
            dateView = view.findViewById(R.id.tv_date);
        }

        /**
         * Each field is written to its view only when it is non-null. A null order leaves every
         * view as it was.
         */
        public void bind(Order order) {
            if (order != null) {
                if (order.getOrderNo() != null) {
                    // The order-number label and the number are joined by one space; for example,
                    // order number 1024 gives the label, a space, then 1024.
                    String orderNum = OrderHistoryAdapter.this.context.getString(R.string.nuc_pc_order_no) + " " + order.getOrderNo();
                    orderNoView.setText(orderNum);
                }

                if (order.getStatus() != null) {
                    // Status 1 shows the processing text in green and hides the delivery line.
                    // Status 2 shows the redeemed text in the tertiary colour and shows the
                    // delivery line. Any other status leaves all three views unchanged.
                    switch (order.getStatus()) {
                        case 1:
                            statusView.setText(OrderHistoryAdapter.this.context.getString(R.string.nuc_pc_processing));
                            statusView.setTextColor(ContextCompat.getColor(OrderHistoryAdapter.this.context, R.color.nb_secondary_green));
                            deliveryCompanyView.setVisibility(View.GONE);
                            break;
                        case 2:
                            statusView.setText(OrderHistoryAdapter.this.context.getString(R.string.nuc_pc_success_redeemed));
                            statusView.setTextColor(ContextCompat.getColor(OrderHistoryAdapter.this.context, R.color.nb_text_tertiary));
                            deliveryCompanyView.setVisibility(View.VISIBLE);

                            if (order.getDelivery() != null) {
                                Delivery delivery = order.getDelivery();
                                if (delivery.getDeliveryNo() != null && delivery.getExpressCompany() != null) {
                                    // Filled only when both company and delivery number are
                                    // present; company X with number 123 gives "X NO.123".
                                    String statusTextContent = delivery.getExpressCompany() + " NO." + delivery.getDeliveryNo();
                                    deliveryCompanyView.setText(statusTextContent);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }

                // Coin type 1 selects the points label and 2 the gold-card label; any other value
                // leaves the view unchanged.
                if (order.getCoinType() != null) {
                    if (order.getCoinType() == 1)
                        pointTypeView.setText(R.string.nuc_pc_point);
                    else if (order.getCoinType() == 2)
                        pointTypeView.setText(R.string.nuc_pc_gold_card);
                }

                if (order.getCost() != null) {
                    // The leading space separates the cost from the neighbouring point-type label.
                    pointsView.setText(" " + order.getCost());
                }

                if (order.getCreateTime() != null) {
                    // Formatted as year-month-day and shown with a leading space.
                    String date = DateFormatter.formatDate(order.getCreateTime(), "yyyy-MM-dd");
                    dateView.setText(" " + date);
                }

                // Only the first order item supplies the cover and the title. getOrderItems() must
                // be non-null and non-empty, or get(0) throws before any null check runs.
                if (order.getOrderItems().get(0) != null && ((OrderItem) order.getOrderItems().get(0)).getVariant() != null
                        && ((OrderItem) order.getOrderItems().get(0)).getVariant().getImg() != null) {
                    Image image = ((OrderItem) order.getOrderItems().get(0)).getVariant().getImg();
                    if (image.getUrl() != null) {
                        // The square placeholder is shown while loading and is kept if the load
                        // fails.
                        ImageRequest.with(OrderHistoryAdapter.this.context)
                                .url(image.getUrl())
                                .transform(new Transformation[]{new PlaceholderTransformation()})
                                .transition(new DefaultRequestListener())
                                .error(R.drawable.nb_placeholder_square_720p)
                                .placeholder(R.drawable.nb_placeholder_square_720p)
                                .into(coverImageView);
                    } else {
                        // With no URL, the placeholder is set directly and no load is started.
                        coverImageView.setImageResource(R.drawable.nb_placeholder_square_720p);
                    }

                    // The title is set only inside this branch, so an order without a first-item
                    // variant image leaves the title view unchanged.
                    titleView.setText(((OrderItem) order.getOrderItems().get(0)).getVariant().getTitle());
                }
            }
        }
    }
}
