/*
 * Shows the detail screen for a phone top-up order by filling in the hooks of
 * BaseOrderDetailActivity with data from a TopUpProductOrder. fetchOrder supplies the request,
 * setOrder stores the result, and every other override reads that stored order, so each one fails
 * on a null order until setOrder has run. Status codes 1 to 7 decide the status label, the tips,
 * the extra messages, the pay widget and whether a payment amount is shown. Other screens open it
 * through start, passing the order number.
 */
package com.solnevel.android.usercenter.myorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solnevel.android.restfulapi.common.model.Photo;
import com.solnevel.android.restfulapi.poi.api.PhoneTopUpApi;
import com.solnevel.android.restfulapi.poi.model.TopUpProductOrder;
import com.solnevel.android.support.report.activity.ReportActivity;
import com.solnevel.android.usercenter.R;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.DeepLinkNavigator;
import com.solnevel.living.base.view.ActivityWebView;

import java.text.DecimalFormat;
import java.util.Locale;

import rx.Observable;

public class PhoneTopUpOrderDetailActivity extends BaseOrderDetailActivity {

    private TopUpProductOrder order;

    private TextView discountView;

    public static void start(Context context, String orderId) {
        Intent intent = new Intent(context, PhoneTopUpOrderDetailActivity.class);
        intent.putExtra("com.solnevel.living.EXTRA_ORDER_ID", orderId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.nuc_activity_phone_top_up_order_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        discountView = (TextView) findViewById(R.id.tv_voucher_discount);
        // The feedback link opens a report for this order and the FAQ link opens a web page,
        // through the handlers named here.
        findViewById(R.id.tv_feedback).setOnClickListener(this::onPayClick);
        findViewById(R.id.tv_faq).setOnClickListener(this::onReplaceOrderClick);
    }

    private void onPayClick(View view) {
        // Reports are filed under the "topup" category, with only the order number filled in.
        ReportActivity.start(this, "topup","","",order.getOrderNo());
    }

    private void onReplaceOrderClick(View view) {
        ActivityWebView.start(this, "https://payment.app.example/payFAQ",
                getString(R.string.nuc_order_top_up_faq));
    }

    @Override
    public CharSequence getStatusText() {
        // Any status outside 1 to 7 yields a null label.
        switch (order.getStatus()) {
            case 1:
                return getString(R.string.nuc_label_phone_top_up_order_status_pending);
            case 2:
                return getString(R.string.nuc_label_phone_top_up_order_status_charging);
            case 3:
                return getString(R.string.nuc_label_phone_top_up_order_status_charged);
            case 4:
                return getString(R.string.nuc_label_phone_top_up_order_status_cancelled);
            case 5:
                return getString(R.string.nuc_label_phone_top_up_order_status_refunded);
            case 6:
                return getString(R.string.nuc_label_phone_top_up_order_status_failed);
            case 7:
                return getString(R.string.nuc_label_phone_top_up_status_payment_in_progress);
        }
        return null;
    }

    @Override
    protected void renderOrder() {
        super.renderOrder();
        // Only an exact 0.0 hides the discount row. Any other amount, such as 1.5, is shown as
        // "-$1.50", with the decimal separator set by the default locale.
        if (Double.compare(order.getVoucherAmount(), 0) == 0) {
            discountView.setVisibility(View.GONE);
        } else {
            String label = getString(R.string.nuc_label_voucher_discount);
            String value = String.format(Locale.getDefault(), "-$%.2f", order.getVoucherAmount());
            discountView.setText(formatLabelValue(label, value));
        }

        // Only failed (6) and refunded (5) orders get an extra message.
        if (order.getStatus() == 6) {
            showMessage(getString(R.string.nuc_label_phone_top_up_status_charge_failed_detail));
        } else if (order.getStatus() == 5) {
            showMessage(getString(R.string.nuc_label_phone_top_up_status_refunded_detail));
        }
    }

    @Override
    public CharSequence getTipsText() {
        // Tips appear only while charging (2) or while payment is in progress (7).
        if (order.getStatus() == 2) {
            return getString(R.string.nuc_order_top_up_charging_tips);
        } else if(order.getStatus() == 7){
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
    public CharSequence getValidPeriodText() {
        // The base class's valid-period slot shows the phone number for this order type.
        return formatLabelValue(getString(R.string.nuc_label_phone_no), order.getPhoneNo());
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
        // Pending (1) offers payment, payment in progress (7) shows no widget, and every other
        // status, cancelled included, gets REPLACE_ORDER.
        if (order.getStatus() == 1) {
            return PayWidgetStatus.PAY;
        }else if(order.getStatus() == 7){
            return PayWidgetStatus.NONE;
        } else {
            return PayWidgetStatus.REPLACE_ORDER;
        }
    }

    @Override
    public Observable<TopUpProductOrder> fetchOrder(String orderId) {
        return ApiClient.create(PhoneTopUpApi.class).getOrder(orderId);
    }

    @Override
    public void setOrder(Object order) {
        // Casting throws ClassCastException if the base class passes any other type.
        this.order = (TopUpProductOrder) order;
    }

    @Override
    public void openProduct() {
        DeepLinkNavigator.openTopUp(this);
    }

    @Override
    public long getRemainingMillis() {
        return order.getRemainingTime();
    }

    @Override
    public String getPaymentAmount() {
        // Not shown for pending (1) or cancelled (4) orders
        if(order.getStatus() != 1 && order.getStatus() != 4){
            // An empty or null currency name gives no amount. Otherwise the amount is padded to
            // two decimals, so a name "USD" with 12.5 becomes "USD 12.50".
            if(!TextUtils.isEmpty(order.getTradingCurrencyName())){
                return order.getTradingCurrencyName() + " " + new DecimalFormat("0.00").format(order.getTradingAmount());
            }
        }
        return null;
    }

    @Override
    public void openPayment() {
        DeepLinkNavigator.payTopUpProduct(this, order);
    }
}
