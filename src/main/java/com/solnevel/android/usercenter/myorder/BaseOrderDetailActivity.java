/*
 * Shows one order's details on a single screen. The order comes from an Observable that a subclass
 * supplies, is handed back to the subclass through setOrder, and is then drawn by reading it
 * through the abstract getters. A loading flag and a MultiStateView switch the screen between
 * loading, content and error, and pull-to-refresh is turned on only while content is shown. While
 * the order waits for payment, a CountDownTimer shows the time left and reloads the order when it
 * runs out. A PaymentEvent for the same order on the EventBus also reloads it.
 */
package com.solnevel.android.usercenter.myorder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.request.DefaultRequestListener;
import com.solnevel.android.imageloader.transform.SepiaTransformation;
import com.solnevel.android.imageloader.transform.Transformation;
import com.solnevel.android.restfulapi.payment.model.PaymentEvent;
import com.solnevel.android.uikit.statusview.ErrorView;
import com.solnevel.android.uikit.statusview.LoadingView;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.android.usercenter.R;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.view.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.schedulers.Schedulers;

public abstract class BaseOrderDetailActivity extends BaseActivity {

  /**
   * Read from the intent extra that CouponOrderDetailActivity.start writes. onPaymentEvent calls
   * equals on it, so it is expected to be non-null.
   */
  protected String orderId;
  /**
   * Holds at most one live payment timer. loadOrder, startCountdown and onDestroy each cancel the
   * old timer before it is replaced or dropped.
   */
  protected CountDownTimer countDownTimer;
  /**
   * True while a fetch is in flight. It is cleared by both onOrderLoaded and onLoadFailed, so
   * later loads are accepted again after either outcome.
   */
  protected boolean loading;

  protected TextView statusView;
  protected TextView titleView;
  protected TextView specialView;
  protected ImageView coverView;
  protected TextView orderNoView;
  protected TextView createdTimeView;
  protected TextView quantityView;
  protected TextView totalPriceView;
  protected TextView paymentView;
  protected TextView tipsView;

  protected SwipeRefreshLayout refreshLayout;
  protected MultiStateView stateView;

  protected TextView copyView;
  protected CardView briefCard;

  protected TextView messageView;
  protected TextView payView;
  protected TextView replaceOrderView;

  /**
   * PAY shows the message and pay button, REPLACE_ORDER shows only the replace-order button, and
   * NONE hides all three.
   */
  protected enum PayWidgetStatus { PAY, REPLACE_ORDER, NONE }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The layout comes from getLayoutId(), which subclasses override. That layout must
    // contain every view id looked up below, or later calls on those fields throw
    // NullPointerException.
    setContentView(getLayoutId());

    statusView = (TextView) findViewById(R.id.tv_status);
    titleView = (TextView) findViewById(R.id.tv_title);
    specialView = (TextView) findViewById(R.id.tv_special);
    coverView = (ImageView) findViewById(R.id.iv_cover);

    orderNoView = (TextView) findViewById(R.id.tv_order_no);
    createdTimeView = (TextView) findViewById(R.id.tv_order_created_time);
    quantityView = (TextView) findViewById(R.id.tv_quantity);
    totalPriceView = (TextView) findViewById(R.id.tv_total_price);

    refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
    stateView = (MultiStateView) findViewById(R.id.multi_state_view);

    copyView = (TextView) findViewById(R.id.tv_copy);
    messageView = (TextView) findViewById(R.id.tv_message);
    payView = (TextView) findViewById(R.id.tv_pay);
    briefCard = (CardView) findViewById(R.id.cv_breif);
    replaceOrderView = (TextView) findViewById(R.id.tv_replace_order);

    paymentView = (TextView) findViewById(R.id.tv_payment);
    tipsView = (TextView) findViewById(R.id.tv_tips);

    orderId = getIntent().getStringExtra("com.solnevel.living.EXTRA_ORDER_ID");

    setupStateView();

    refreshLayout.setColorSchemeResources(R.color.nr_blue_primary);
    // Pull-to-refresh stays off until showContent runs, so the user cannot refresh over the
    // loading or error views.
    refreshLayout.setEnabled(false);
    refreshLayout.setOnRefreshListener(this::reload);

    copyView.setOnClickListener(this::copyOrderNo);
    briefCard.setOnClickListener(this::onBriefClick);
    payView.setOnClickListener(this::onPayClick);
    replaceOrderView.setOnClickListener(this::onReplaceOrderClick);

    // The first load shows the full loading state. The EventBus is registered after this call, so
    // payment events can reach onPaymentEvent only from here on.
    loadOrder(orderId, true);

    EventBus.getDefault().register(this);
  }

  private void reload() {
    loadOrder(orderId, false);
  }

  private void copyOrderNo(View v) {
    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    if (clipboard != null) {
      ClipData clip = ClipData.newPlainText("simple text", getOrderNo());
      clipboard.setPrimaryClip(clip);

      Toast toast = Toast.makeText(BaseOrderDetailActivity.this,
          R.string.nuc_label_copied_succ, Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
    }
  }

  private void onBriefClick(View v) {
    openProduct();
  }

  private void onPayClick(View v) {
    openPayment();
  }

  private void onReplaceOrderClick(View v) {
    openProduct();
  }

  /**
   * The timer is cancelled here so that its onFinish cannot call loadOrder on a destroyed
   * activity.
   */
  @Override protected void onDestroy() {
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
    }
    super.onDestroy();

    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPaymentEvent(PaymentEvent event) {
    // Only events whose order number equals this screen's orderId reload it. The reload uses the
    // loading view because the payment state may have changed.
    if (orderId.equals(event.getOrderNo())) {
      loadOrder(orderId, true);
    }
  }

  public int getLayoutId() {
    return R.layout.nuc_activity_base_order_detail;
  }

  private void setupStateView() {
    // State 3 is bound to LoadingView and state 1 to ErrorView. showLoadingState, showError and
    // showContent (state 0) must use the same numbers.
    stateView.setViewForState(new LoadingView(BaseOrderDetailActivity.this), 3, true);

    ErrorView errorView = new ErrorView(BaseOrderDetailActivity.this);
    errorView.setOnLayoutClickListener(this::retryLoad);
    stateView.setViewForState(errorView, 1);
  }

  private void retryLoad() {
    loadOrder(orderId, true);
  }

  public void showLoadingState() {
    stateView.setViewState(3);
    refreshLayout.setEnabled(false);
  }

  private void showContent() {
    stateView.setViewState(0);
    refreshLayout.setEnabled(true);
  }

  private void showError() {
    stateView.setViewState(1);
    refreshLayout.setEnabled(false);
  }

  /**
   * Calls made while a fetch is running are dropped, not queued. For example, a pull-to-refresh
   * during a timer-triggered reload does nothing. Any running timer is cancelled, because the
   * fresh order decides whether a new one starts.
   */
  protected void loadOrder(String orderId, boolean showProgress) {
    if (loading) return;
    loading = true;

    if (showProgress) showLoadingState();

    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
    }

    // The fetch runs on the IO scheduler, and both callbacks are delivered on the main thread, so
    // they can touch views directly.
    unSubscribeOnDestroy(fetchOrder(orderId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::onOrderLoaded, this::onLoadFailed));
  }

  /**
   * setOrder must run before renderOrder, because every getter that renderOrder calls reads the
   * order that the subclass stored.
   */
  private void onOrderLoaded(Object order) {
    loading = false;
    showContent();

    setOrder(order);
    renderOrder();

    refreshLayout.setRefreshing(false);
  }

  protected void renderOrder() {
    statusView.setText(getStatusText());
    titleView.setText(getOrderTitle());
    specialView.setText(getValidPeriodText());

    // cover
    String coverUrl = getCoverUrl();
    if (!TextUtils.isEmpty(coverUrl)) {
      int width = getResources().getDimensionPixelSize(R.dimen.nuc_my_order_cover_picture_width);
      int height = getResources().getDimensionPixelOffset(R.dimen.nuc_my_order_cover_picture_height);
      ImageRequest.with(BaseOrderDetailActivity.this)
          .url(coverUrl)
          .size(width, height)
          .transform(new Transformation[]{new SepiaTransformation()})
          .transition(new DefaultRequestListener())
          .into(coverView);
    }

    // order no
    String orderNoLabel = getString(R.string.nuc_label_order_number);
    String orderNo = getOrderNo();
    orderNoView.setText(formatLabelValue(orderNoLabel, orderNo));

    // create time
    String createdTimeLabel = getString(R.string.nuc_label_order_create_time);
    // getCreateTime is treated as epoch milliseconds by new Date(long) and formatted in the device
    // locale as day/month/year hour:minute.
    String formattedCreatedTime = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
        .format(new Date(getCreateTime()));
    createdTimeView.setText(formatLabelValue(createdTimeLabel, formattedCreatedTime));

    // quantity
    String quantityLabel = getString(R.string.nuc_label_purchase_quantity);
    String quatityStr = Long.toString(getQuantity());
    quantityView.setText(formatLabelValue(quantityLabel, quatityStr));

    // total price
    String totalPriceLabel = getString(R.string.nuc_label_total_price);
    String priceStr = getString(R.string.nuc_price_format, getTotalPrice());
    totalPriceView.setText(formatLabelValue(totalPriceLabel, priceStr));

    // amount of payment
    String paymentStr = getPaymentAmount();
    // A null or empty amount hides the payment row. The tips row below is hidden only on null, so
    // an empty CharSequence would show an empty, visible view.
    if (TextUtils.isEmpty(paymentStr)) {
      paymentView.setVisibility(View.GONE);
    } else {
      paymentView.setVisibility(View.VISIBLE);
      String totalPaymentLabel = getString(R.string.nuc_label_amount_of_payment);
      paymentView.setText(formatLabelValue(totalPaymentLabel, paymentStr));
    }

    // show some tips
    CharSequence tips = getTipsText();
    if (tips == null) {
      tipsView.setVisibility(View.GONE);
    } else {
      tipsView.setVisibility(View.VISIBLE);
      tipsView.setText(tips);
    }

    updateButtons(getPayStatus());

    // Only PAY starts a countdown. startCountdown may still switch the buttons to REPLACE_ORDER if
    // no time remains.
    if (getPayStatus() == PayWidgetStatus.PAY) {
      startCountdown(getRemainingMillis());
    }
  }

  /**
   * Builds the label in the secondary colour, followed by the value in the tertiary colour. For
   * label "No: " (4 chars) and value "123", the spans cover [0,4) and [4,7). Both arguments must
   * be non-null because their lengths are read.
   */
  public CharSequence formatLabelValue(CharSequence label, CharSequence value) {
    SpannableStringBuilder builder = new SpannableStringBuilder(label);
    builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.nr_text_secondary)),
        0, label.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    builder.append(value);
    builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.nr_text_tertiary)),
        label.length(), label.length() + value.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    return builder;
  }

  protected void updateButtons(PayWidgetStatus status) {
    switch (status) {
      case PAY:
        messageView.setVisibility(View.VISIBLE);
        payView.setVisibility(View.VISIBLE);
        replaceOrderView.setVisibility(View.GONE);
        break;

      case REPLACE_ORDER:
        messageView.setVisibility(View.GONE);
        payView.setVisibility(View.GONE);
        replaceOrderView.setVisibility(View.VISIBLE);
        break;

      case NONE:
        messageView.setVisibility(View.GONE);
        payView.setVisibility(View.GONE);
        replaceOrderView.setVisibility(View.GONE);
        break;
    }
  }

  protected void showMessage(CharSequence text) {
    messageView.setVisibility(View.VISIBLE);
    messageView.setText(text);
  }

  /**
   * For 90000 ms, onTick fires about once a second and shows the formatted remaining time through
   * showMessage. onFinish then reloads without the loading view, and the new status decides the
   * buttons.
   */
  private void startCountdown(long millisInFuture) {
    // Zero or less means the payment window is closed, so the buttons switch to REPLACE_ORDER and
    // no timer starts.
    if (millisInFuture <= 0) {
      updateButtons(PayWidgetStatus.REPLACE_ORDER);
    } else {
      updateButtons(PayWidgetStatus.PAY);

      if (countDownTimer != null) {
        countDownTimer.cancel();
      }

      countDownTimer = new CountDownTimer(millisInFuture, 1000) {
        @Override public void onTick(long millisUntilFinished) {
          String remainingTime = CommonUtils.formatDuration(millisUntilFinished);
          String remainingInfo = getString(R.string.nuc_label_order_remaining_time_format, remainingTime);
          showMessage(remainingInfo);
        }

        @Override public void onFinish() {
          loadOrder(orderId, false);
        }
      };
      countDownTimer.start();
    }
  }

  /**
   * The error is not inspected. The error view's click listener retries through retryLoad with the
   * loading view shown.
   */
  private void onLoadFailed(Throwable throwable) {
    loading = false;
    showError();
    refreshLayout.setRefreshing(false);
  }

  /**
   * Whatever type T the subclass emits is passed to setOrder as an Object, so the subclass must
   * cast to the same type it fetched.
   */
  public abstract <T> Observable<T> fetchOrder(String orderId);

  public abstract void setOrder(Object order);

  public abstract CharSequence getTipsText();

  public abstract CharSequence getStatusText();

  public abstract String getCoverUrl();

  public abstract CharSequence getOrderTitle();

  public abstract CharSequence getValidPeriodText();

  public abstract String getPaymentAmount();

  public abstract String getOrderNo();

  public abstract long getCreateTime();

  public abstract long getQuantity();

  public abstract double getTotalPrice();

  public abstract PayWidgetStatus getPayStatus();

  public abstract void openProduct();

  public abstract void openPayment();

  /**
   * Read only when getPayStatus returns PAY. Values of zero or less close the payment window
   * without starting a timer.
   */
  public abstract long getRemainingMillis();
}
