/*
 * Shows a group-coupon order: it fetches a GrouponOrder through PromotionApiRx and maps its
 * numeric status codes to the status text, tips and buttons that the base screen draws. Each load
 * rebuilds the list of groupons, together with a separate list that holds only groupons with
 * status 1 and a map from list position to index in that sublist. Tapping a groupon opens a
 * QR-code dialog over the sublist at the mapped index.
 */
package com.solnevel.android.usercenter.myorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;

import com.fondesa.recyclerviewdivider.RecyclerViewDivider;
import com.solnevel.android.restfulapi.promotion.api.PromotionApiRx;
import com.solnevel.android.restfulapi.promotion.model.order.Groupon;
import com.solnevel.android.restfulapi.promotion.model.order.GrouponOrder;
import com.solnevel.android.restfulapi.promotion.model.order.Photo;
import com.solnevel.android.usercenter.R;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.DateFormatter;
import com.solnevel.living.base.utils.DeepLinkNavigator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class CouponOrderDetailActivity extends BaseOrderDetailActivity {

  private CardView couponCard;
  private RecyclerView couponList;
  private GrouponOrder order;
  /**
   * Maps a groupon's index in the adapter list to its index in coupons. It is filled only for
   * groupons with status 1.
   */
  private SparseIntArray positionMap;

  List<Groupon> coupons = new ArrayList<>(); // coupons whose QR code can be shown

  public CouponOrderDetailActivity() {
    positionMap = new SparseIntArray();
  }

  /**
   * Writes the order id under the same extra key that the base onCreate reads.
   */
  public static void start(Context context, String orderId) {
    Intent intent = new Intent(context, CouponOrderDetailActivity.class);
    intent.putExtra("com.solnevel.living.EXTRA_ORDER_ID", orderId);
    context.startActivity(intent);
  }

  /**
   * super.onCreate has already started loadOrder. Its result is delivered later on the main
   * thread, so couponList is found before setOrder can use it.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    couponCard = (CardView) findViewById(R.id.cv_coupon_code);
    couponList = (RecyclerView) findViewById(R.id.rv_coupon_code);

    couponList.setNestedScrollingEnabled(false);
    couponList.setLayoutManager(new LinearLayoutManager(CouponOrderDetailActivity.this));
    couponList.addItemDecoration(RecyclerViewDivider.with(CouponOrderDetailActivity.this)
        .size(getResources().getDimensionPixelSize(R.dimen.nr_divider_height))
        .asSpace()
        .hideLastDivider()
        .build());
  }

  @Override public int getLayoutId() {
    return R.layout.nuc_activity_coupon_order_detail;
  }

  @Override protected void renderOrder() {
    super.renderOrder();

    // The coupon-code card appears only for status 2 with at least one groupon. A null list is
    // treated like an empty one.
    if (order.getStatus() == 2 &&
        order.getGroupons() != null && order.getGroupons().size() > 0) {
      couponCard.setVisibility(View.VISIBLE);
    } else {
      couponCard.setVisibility(View.GONE);
    }
  }

  @Override public CharSequence getTipsText() {
    // Only status 7 returns tips. Every other status returns null, which hides the tips row.
    if (order.getStatus() == 7) {
      return getString(R.string.nuc_order_payment_in_progress_tips);
    }
    return null;
  }

  @Override public CharSequence getStatusText() {
    // Codes 2 and 6 share the paid text, and 3 and 4 share the cancelled text. Any other code
    // yields null.
    switch (order.getStatus()) {
      case 1:
        return getString(R.string.nuc_label_coupon_order_status_pending);
      case 2:
      case 6:
        return getString(R.string.nuc_label_coupon_order_status_paid);
      case 3:
      case 4:
        return getString(R.string.nuc_label_coupon_order_status_cancelled);
      case 5:
        return getString(R.string.nuc_label_coupon_order_status_refunded);
      case 7:
        return getString(R.string.nuc_label_coupon_order_status_payment_in_progress);
    }
    return null;
  }

  @Override public String getCoverUrl() {
    Photo photo = order.getCoverPhoto();
    return photo != null ? photo.getUrl() : null;
  }

  @Override public CharSequence getOrderTitle() {
    return order.getTitle();
  }

  @Override public CharSequence getValidPeriodText() {
    if (order.getValidTime() == null) {
      return null;
    }
    // A long-term validity shows a fixed label. Otherwise the end date is formatted as
    // day/month/year.
    return formatLabelValue(
        getString(R.string.nuc_label_valid_period),
        order.getValidTime().isLongTerm() ?
            getString(R.string.nuc_label_order_long_term) :
            DateFormatter.formatDate(order.getValidTime().getEndDate(), "dd/MM/yyyy")
    );
  }

  @Override public String getOrderNo() {
    return order.getOrderNo();
  }

  @Override public long getCreateTime() {
    return order.getCreateTime();
  }

  @Override public long getQuantity() {
    return order.getQuantity();
  }

  @Override public double getTotalPrice() {
    return order.getAmount();
  }

  @Override public PayWidgetStatus getPayStatus() {
    // Every status other than 1 and 7 falls to REPLACE_ORDER, including the paid and cancelled
    // codes.
    if (order.getStatus() == 1) { // waiting-for-payment
      return PayWidgetStatus.PAY;
    } else if (order.getStatus() == 7) {
      return PayWidgetStatus.NONE;
    } else {
      return PayWidgetStatus.REPLACE_ORDER;
    }
  }

  @Override public Observable<GrouponOrder> fetchOrder(String orderId) {
    return ApiClient.create(PromotionApiRx.class).getGrouponOrderById(orderId);
  }

  /**
   * The list and map are cleared first, so a reload never keeps entries from the previous order.
   * For groupon statuses [1, 3, 1], coupons gets items 0 and 2, and the map becomes {0→0, 2→1}.
   * The adapter still receives every groupon.
   */
  @Override public void setOrder(Object order) {
    this.order = (GrouponOrder) order;

    positionMap.clear();
    coupons.clear();

    int position = 0;
    List<Groupon> groupons = this.order.getGroupons() != null
        ? this.order.getGroupons() : new ArrayList<Groupon>();
    for (int i = 0; i < groupons.size(); i++) {
      Groupon couponCode = groupons.get(i);
      if (couponCode.getStatus() == 1) {
        coupons.add(couponCode);
        positionMap.append(i, position++);
      }
    }

    CouponCodeAdapter adapter = new CouponCodeAdapter(CouponOrderDetailActivity.this, groupons);
    adapter.setOnItemClickListener(this::onCouponClick);
    couponList.setAdapter(adapter);
  }

  private void onCouponClick(View itemView, int pos) {
    int position = positionMap.get(pos);
    showQrCode(position);
  }

  @Override public void openProduct() {
    DeepLinkNavigator.openPromotion(this, order.getPromotionId());
  }

  @Override public long getRemainingMillis() {
    // Converts seconds to milliseconds in long arithmetic, so 300 becomes 300000.
    return order.getRemainingTime() * 1000L;
  }

  @Override public void openPayment() {
    DeepLinkNavigator.payCouponGroupon(this, order);
  }

  private void showQrCode(int position) {
    // coupons is created as an ArrayList, which is what makes the Serializable cast hold. The
    // position indexes coupons, not the full groupon list.
    CouponQrDialogFragment.newInstance((Serializable) coupons, position)
        .show(getSupportFragmentManager(), "coupon_qr_code");
  }

  /**
   * Returning null always hides the payment row for this order type.
   */
  @Override public String getPaymentAmount() {
    return null;
  }
}
