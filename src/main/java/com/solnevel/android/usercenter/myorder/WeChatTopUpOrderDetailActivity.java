/*
 * Fills the shared order-detail screen for a WeChat top-up order by implementing the hooks
 * BaseOrderDetailActivity declares. start launches it with the order ID as an extra. fetchOrder
 * requests the order from WeChatTopUpApi, and setOrder stores the result, which the order getters
 * then read. The numeric order status, 1 to 7, chooses the label, the tips, an extra message, the
 * pay widget mode and whether a payment amount is shown.
 */
package com.solnevel.android.usercenter.myorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.solnevel.android.restfulapi.common.model.Photo;
import com.solnevel.android.restfulapi.poi.api.WeChatTopUpApi;
import com.solnevel.android.restfulapi.poi.model.TopUpProductOrder;
import com.solnevel.android.usercenter.R;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.DeepLinkNavigator;

import java.text.DecimalFormat;

import rx.Observable;

public class WeChatTopUpOrderDetailActivity extends BaseOrderDetailActivity {
    /**
     * Null until setOrder runs. Every getter that reads it throws a NullPointerException if called
     * before then.
     */
    private TopUpProductOrder order;

    public static void start(Context context, String orderId) {
        Intent intent = new Intent(context, WeChatTopUpOrderDetailActivity.class);
        intent.putExtra("com.solnevel.living.EXTRA_ORDER_ID", orderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.nuc_activity_wechat_top_up_order_detail;
    }

    @Override
    public CharSequence getStatusText() {
        // Any status outside 1 to 7 returns null instead of a label.
        switch (order.getStatus()) {
            case 1:
                return getString(R.string.nuc_label_wechat_top_up_order_status_pending);
            case 2:
                return getString(R.string.nuc_label_wechat_top_up_order_status_charging);
            case 3:
                return getString(R.string.nuc_label_wechat_top_up_order_status_charged);
            case 4:
                return getString(R.string.nuc_label_wechat_top_up_order_status_cancelled);
            case 5:
                return getString(R.string.nuc_label_wechat_top_up_order_status_refunded);
            case 6:
                return getString(R.string.nuc_label_wechat_top_up_order_status_failed);
            case 7:
                return getString(R.string.nuc_label_wechat_top_up_status_payment_in_progress);
            default:
                return null;
        }
    }

    @Override
    protected void renderOrder() {
        super.renderOrder();

        // Failed (6) and refunded (5) orders get an extra explanatory message after the base
        // rendering has run.
        if (order.getStatus() == 6) {
            showMessage(getString(R.string.nuc_label_wechat_top_up_status_charge_failed_detail));
        } else if (order.getStatus() == 5) {
            showMessage(getString(R.string.nuc_label_wechat_top_up_status_refunded_detail));
        }
    }

    @Override
    public CharSequence getTipsText() {
        // Only charging (2) and payment-in-progress (7) orders show tips.
        if (order.getStatus() == 2) {
            return getString(R.string.nuc_order_top_up_charging_tips);
        } else if (order.getStatus() == 7) {
            return getString(R.string.nuc_order_payment_in_progress_tips);
        }
        return null;
    }

    @Override
    public String getCoverUrl() {
        Photo photo = order.getCoverPhoto();
        return photo != null ? photo.getUrl() : null;
    }

    @Override
    public CharSequence getOrderTitle() {
        return order.getTitle();
    }

    @Override
    public String getOrderNo() {
        return order.getOrderNo();
    }

    @Override
    public long getCreateTime() {
        return order.getCreateTime();
    }

    @Override
    public long getQuantity() {
        return order.getQuantity();
    }

    @Override
    public double getTotalPrice() {
        return order.getTotalAmount();
    }

    @Override
    public PayWidgetStatus getPayStatus() {
        // Unpaid orders (1) get PAY, orders with payment in progress (7) get NONE, and every other
        // status maps to REPLACE_ORDER.
        if (order.getStatus() == 1) {
            return PayWidgetStatus.PAY;
        } else if (order.getStatus() == 7) {
            return PayWidgetStatus.NONE;
        } else {
            return PayWidgetStatus.REPLACE_ORDER;
        }
    }

    @Override
    public Observable<TopUpProductOrder> fetchOrder(String orderId) {
        return ApiClient.create(WeChatTopUpApi.class).getOrder(orderId);
    }

    @Override
    public void setOrder(Object order) {
        // The value arrives as Object. Anything other than a TopUpProductOrder throws a
        // ClassCastException here.
        this.order = (TopUpProductOrder) order;
    }

    @Override
    public void openProduct() {
        DeepLinkNavigator.openWechatPayment(this);
    }

    @Override
    public long getRemainingMillis() {
        return order.getRemainingTime();
    }

    @Override
    public String getPaymentAmount() {
        // No amount is shown for status 1 or 4. For other statuses the amount appears only when a
        // trading currency name is present.
        if (order.getStatus() == 1 || order.getStatus() == 4) {
            return null;
        }

        if (!TextUtils.isEmpty(order.getTradingCurrencyName())) {
            // The "0.00" pattern always prints two decimals. For example, a trading amount of 12.5
            // gives the currency name followed by "12.50", and 3 gives "3.00".
            DecimalFormat format = new DecimalFormat("0.00");
            return order.getTradingCurrencyName() + " " + format.format(order.getTradingAmount());
        }

        return null;
    }

    @Override
    public void openPayment() {
        DeepLinkNavigator.payWechatProduct(this, order);
    }

    @Override
    public CharSequence getValidPeriodText() {
        return "";
    }
}
