/*
 * Shows one umbrella rental order, fetched by the order number passed in the launch intent, and
 * rebinds the whole screen each time a fresh order arrives. onCreate wires the views and issues
 * the first fetch. A successful fetch stores the order and its rent cabinet number in fields,
 * switches the multi-state view to content, and calls refreshViews, which fills the status block
 * by the order's display status and then the order-number block. While the order is in display
 * status 3, a per-minute poll refetches it; the poll is gated by shouldPoll and stopped in onPause
 * or once the status changes. The action buttons open deep links, the report screen, or a
 * cancel-and-refund request that a flag keeps from being sent twice.
 */
package com.solnevel.android.usercenter.myorder;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevel.android.restfulapi.poi.api.UmbrellaApi;
import com.solnevel.android.restfulapi.poi.model.umbrella.Order;
import com.solnevel.android.restfulapi.poi.model.umbrella.RentPlan;
import com.solnevel.android.restfulapi.poi.model.umbrella.UmbrellaCabinet;
import com.solnevel.android.support.report.activity.ReportActivity;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.android.uikit.statusview.EmptyView;
import com.solnevel.android.uikit.statusview.ErrorView;
import com.solnevel.android.uikit.statusview.LoadingView;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.android.uikit.toolbar.ToolbarButton;
import com.solnevel.android.usercenter.R;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.DateFormatter;
import com.solnevel.living.base.utils.DeepLinkNavigator;
import com.solnevel.living.base.view.BaseActivity;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UmbrellaOrderDetailActivity extends BaseActivity {
    private static final String EXTRA_ORDER_NO = "EXTRA_ORDER_NO";
    /**
     * Order number from the launch intent; it is sent with every fetch and cancel, copied to the
     * clipboard and shown in the order info, and stays null when no intent or extra was delivered.
     */
    private String orderNo;
    // 状态相关的 View
    private MultiStateView stateView;
    /**
     * Pull-to-refresh container; its spinner is cleared by both callbacks of loadOrder.
     */
    private SwipeRefreshLayout refreshLayout;
    // 状态部分的 View
    private ToolbarButton reportButton;
    private TextView statusText;
    private TextView timeText;
    private TextView rentDurationText;
    private TextView dailyRentalText;
    private TextView umbrellaNoText;
    private TextView rentCabinetText;
    private TextView returnCabinetText;
    private TextView hasSpentText;
    private TextView paymentTipText;
    private TextView tipsText;
    private TextView orderNoText;
    private TextView orderCreatedTimeText;
    private TextView paymentPriceText;
    /**
     * Action buttons are plain TextViews; bindStatus hides all three first and then shows only
     * those its status case enables.
     */
    private TextView borrowButton;
    private TextView cancelRefundButton;
    private TextView howToReturnButton;
    private RelativeLayout rentDurationLayout;
    private RelativeLayout dailyRentalLayout;
    private RelativeLayout umbrellaNoLayout;
    private RelativeLayout rentCabinetLayout;
    private RelativeLayout returnCabinetLayout;
    private RelativeLayout hasSpentLayout;
    // Order 详情，刷新页面
    private Order order;
    /**
     * Set from the rent cabinet's number, or "" when the order has no rent cabinet; an empty value
     * turns the report, borrow and post-cancel navigation into no-ops.
     */
    private String cabinetId; // 部分功能需要使用租借雨伞的柜子id
    // 轮训
    private Subscription pollingSubscription;
    /**
     * Null until the first onResume, which only marks it true; later resumes also restart polling,
     * and shouldPoll allows polling only when this is TRUE.
     */
    private Boolean visible; // null -> true -> false -> true
    // 防止重复提交取消请求
    private boolean cancelling;

    /**
     * Builds an explicit intent carrying the order number under EXTRA_ORDER_NO and starts this
     * screen from the given context.
     */
    public static void start(Context context, String orderNo) {
        Intent intent = new Intent(context, UmbrellaOrderDetailActivity.class);
        intent.putExtra(EXTRA_ORDER_NO, orderNo);
        context.startActivity(intent);
    }

    /**
     * The order matters: parseIntent must set orderNo and initViews must find every view before
     * loadOrder, whose callbacks write to those views.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuc_activity_umbrella_order_detail);
        this.parseIntent();
        this.initViews();
        this.loadOrder();
    }

    private void parseIntent() {
        Intent intent = this.getIntent();
        if (intent != null) {
            this.orderNo = intent.getStringExtra(EXTRA_ORDER_NO);
        }
    }

    private void initViews() {
        this.initStateViews();
        this.initToolbarAndStatusViews();
        this.initOrderNoViews();
        this.initActionViews();
    }

    /**
     * The state codes registered here are the ones used throughout: 3 for the loading view, 2 for
     * empty, 1 for the error view with a tap-to-retry listener, and 0 for the content that
     * showContent selects.
     */
    private void initStateViews() {
        this.refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.srl);
        this.refreshLayout.setColorSchemeColors(
            ContextCompat.getColor(this, R.color.nb_blue_primary));
        this.refreshLayout.setOnRefreshListener(this::onRefresh);
        this.stateView = (MultiStateView) this.findViewById(R.id.msv);
        this.stateView.setViewForState(new LoadingView(this), 3, true);
        this.stateView.setViewForState(new EmptyView(this), 2);
        ErrorView errorView = new ErrorView(this);
        errorView.setOnLayoutClickListener(this::onRetry);
        this.stateView.setViewForState(errorView, 1);
    }

    /**
     * Swipe refresh refetches without switching the state view, so the current content stays under
     * the spinner until loadOrder's callback clears it.
     */
    private void onRefresh() {
        this.loadOrder();
    }

    /**
     * A retry from the error view has no spinner of its own, so the loading state is shown before
     * the refetch.
     */
    private void onRetry() {
        this.showLoadingState();
        this.loadOrder();
    }

    private void initToolbarAndStatusViews() {
        this.reportButton = (ToolbarButton) this.findViewById(R.id.tb_report);
        this.reportButton.setOnClickListener(this::onReportClick);
        this.statusText = (TextView) this.findViewById(R.id.tv_status);
        this.timeText = (TextView) this.findViewById(R.id.tv_time);
        this.rentDurationLayout = (RelativeLayout) this.findViewById(R.id.rl_rent_duration);
        this.rentDurationText = (TextView) this.findViewById(R.id.tv_rent_duration);
        this.dailyRentalLayout = (RelativeLayout) this.findViewById(R.id.rl_daily_rental);
        this.dailyRentalText = (TextView) this.findViewById(R.id.tv_daily_rental);
        this.umbrellaNoLayout = (RelativeLayout) this.findViewById(R.id.rl_umbrella_no);
        this.umbrellaNoText = (TextView) this.findViewById(R.id.tv_umbrella_no);
        this.rentCabinetLayout = (RelativeLayout) this.findViewById(R.id.rl_rent_cabinet);
        this.rentCabinetText = (TextView) this.findViewById(R.id.tv_rent_cabinet);
        this.returnCabinetLayout = (RelativeLayout) this.findViewById(R.id.rl_return_cabinet);
        this.returnCabinetText = (TextView) this.findViewById(R.id.tv_return_cabinet);
        this.hasSpentLayout = (RelativeLayout) this.findViewById(R.id.rl_has_spent);
        this.hasSpentText = (TextView) this.findViewById(R.id.tv_has_spent);
        this.paymentTipText = (TextView) this.findViewById(R.id.tv_payment_tip);
        this.tipsText = (TextView) this.findViewById(R.id.tv_tips);
    }

    /**
     * Opens the report screen with the "umbrella_sharing" type, the rent cabinet number and the
     * order number; does nothing until an order with a rent cabinet has loaded.
     */
    private void onReportClick(View v) {
        if (!TextUtils.isEmpty(this.orderNo) && !TextUtils.isEmpty(this.cabinetId)) {
            ReportActivity.start(v.getContext(), "umbrella_sharing", "", this.cabinetId, this.orderNo);
        }
    }

    private void initOrderNoViews() {
        this.orderNoText = (TextView) this.findViewById(R.id.tv_order_no);
        ((TextView) this.findViewById(R.id.tv_copy)).setOnClickListener(this::onCopyClick);
        this.orderCreatedTimeText = (TextView) this.findViewById(R.id.tv_order_created_time);
        this.paymentPriceText = (TextView) this.findViewById(R.id.tv_payment_price);
    }

    /**
     * Copies orderNo, the value from the launch intent, as plain text and shows a centered toast;
     * when the clipboard service is unavailable nothing happens.
     */
    private void onCopyClick(View v) {
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText("simple text", this.orderNo);
            clipboard.setPrimaryClip(clip);
            Toast toast = Toast.makeText(this, R.string.nuc_label_copied_succ, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    private void initActionViews() {
        this.borrowButton = (TextView) this.findViewById(R.id.tv_borrow_umbrella);
        this.borrowButton.setOnClickListener(this::onBorrowClick);
        this.cancelRefundButton = (TextView) this.findViewById(R.id.tv_cancel_and_refund);
        this.cancelRefundButton.setOnClickListener(this::onCancelRefundClick);
        this.howToReturnButton = (TextView) this.findViewById(R.id.tv_how_to_return_umbrella);
        this.howToReturnButton.setOnClickListener(UmbrellaOrderDetailActivity::onHowToReturnClick);
    }

    /**
     * Opens the cabinet deep link for this order and rent cabinet; ignored while either value is
     * empty.
     */
    private void onBorrowClick(View v) {
        if (!TextUtils.isEmpty(this.orderNo) && !TextUtils.isEmpty(this.cabinetId)) {
            DeepLinkNavigator.openCabinetOpen(v.getContext(), this.orderNo, this.cabinetId);
        }
    }

    private void onCancelRefundClick(View v) {
        this.showCancelDialog();
    }

    /**
     * Static because it needs only the clicked view's context to open the return guide.
     */
    private static void onHowToReturnClick(View v) {
        DeepLinkNavigator.openReturnGuide(v.getContext());
    }

    /**
     * The first listener passed calls onCancelConfirmed and so starts the refund request; the
     * second is null.
     */
    private void showCancelDialog() {
        DialogInterface.OnClickListener listener =
            (dialog, which) -> this.onCancelConfirmed(dialog, which);
        DialogHelper.showConfirm(this, true, this.getString(R.string.nuc_cancel_and_refund_title),
            this.getString(R.string.nuc_cancel_and_refund_msg),
            this.getString(R.string.nuc_label_refund), this.getString(R.string.nr_label_cancel),
            listener, null);
    }

    private void onCancelConfirmed(DialogInterface dialog, int which) {
        this.cancelOrder();
    }

    /**
     * Sends the cancel request on the IO thread and handles the reply on the main thread; the
     * cancelling flag drops repeated confirmations until one of the two callbacks clears it.
     */
    private void cancelOrder() {
        if (this.cancelling) {
            return;
        }
        this.cancelling = true;
        this.showTransparentLoading();
        this.unSubscribeOnDestroy(ApiClient.create(UmbrellaApi.class)
            .cancelRentOrder(this.orderNo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(v -> this.onCancelSuccess(v), e -> this.onCancelError(e)));
    }

    /**
     * Clears the flag and the loading overlay, then moves to the cancelled-cabinet screen; the
     * order is not refetched here.
     */
    private void onCancelSuccess(Void v) {
        this.cancelling = false;
        this.dismissLoadings();
        if (!TextUtils.isEmpty(this.orderNo) && !TextUtils.isEmpty(this.cabinetId)) {
            DeepLinkNavigator.openCabinetCanceled(this, this.orderNo, this.cabinetId);
        }
    }

    /**
     * Resets the flag so the user can confirm again after the network error toast.
     */
    private void onCancelError(Throwable e) {
        this.cancelling = false;
        this.dismissLoadings();
        DialogHelper.toastNetworkError(this);
    }

    /**
     * State 3 is the loading view registered in initStateViews.
     */
    private void showLoadingState() {
        this.stateView.setViewState(3);
    }

    /**
     * shouldPoll allows polling only in state 0, so this must be set before startPolling is
     * called.
     */
    private void showContent() {
        this.stateView.setViewState(0);
    }

    private void showError() {
        this.stateView.setViewState(1);
    }

    /**
     * Runs after every fetch and every poll; makes the report button visible once an order is
     * bound, then rebinds both blocks from the current order.
     */
    private void refreshViews() {
        this.reportButton.setVisibility(View.VISIBLE);
        this.bindStatus();
        this.bindOrderInfo();
    }

    /**
     * Rebinds the status block from scratch: every text is cleared and every button is hidden
     * first, because this runs again on each poll and a value left from an earlier status would
     * otherwise stay on screen.
     */
    @SuppressLint("DefaultLocale")
    private void bindStatus() {
        this.statusText.setText("");
        this.timeText.setText("");
        this.rentDurationText.setText("");
        this.dailyRentalText.setText("");
        this.umbrellaNoText.setText("");
        this.rentCabinetText.setText("");
        this.returnCabinetText.setText("");
        this.hasSpentText.setText("");
        this.paymentTipText.setText("");
        this.borrowButton.setVisibility(View.GONE);
        this.cancelRefundButton.setVisibility(View.GONE);
        this.howToReturnButton.setVisibility(View.GONE);
        this.tipsText.setVisibility(View.GONE);
        // Each case fills only the fields its status uses; fields left empty are hidden by the
        // visibility pass after the switch.
        switch (this.order.getDisplayStatus()) {
            // Status 1 returns before that pass, so no rent plan or cabinet is bound and the rows
            // keep the visibility they already had.
            case 1: {
                return;
            }
            // Status 8 shows the payment-in-progress text and the tips view, then also returns
            // before the visibility pass.
            case 8: {
                this.statusText.setText(R.string.nuc_umbrella_label_payment_in_progress);
                this.tipsText.setVisibility(View.VISIBLE);
                return;
            }
            // Waiting to borrow: time and duration read as not started, the tip highlights the
            // rent amount, and the borrow and cancel-and-refund buttons appear.
            case 2: {
                this.statusText.setText(R.string.nuc_to_be_borrowed);
                this.timeText.setText(R.string.nuc_not_started);
                this.rentDurationText.setText(R.string.nuc_not_started);
                this.paymentTipText.setText(this.formatPrice(R.string.nuc_please_complete_the_rent_soon, this.order.getRentAmount()));
                this.borrowButton.setVisibility(View.VISIBLE);
                this.cancelRefundButton.setVisibility(View.VISIBLE);
                break;
            }
            // Renting: the spent line shows the rent amount, e.g. 1.5 becomes "$1.50", the tip
            // highlights the refund amount, and only the how-to-return button appears.
            case 3: {
                this.statusText.setText(R.string.nuc_rental_in_progress);
                this.timeText.setText(this.formatTime(R.string.nuc_start_time, this.order.getRentTime()));
                this.rentDurationText.setText(this.formatRentDuration());
                this.umbrellaNoText.setText(this.order.getUmbrella() == null ? "" : this.order.getUmbrella().getUmbrellaNo());
                this.hasSpentText.setText(this.order.getRentAmount() == null ? "" : String.format("$%.2f", this.order.getRentAmount()));
                this.paymentTipText.setText(this.formatPrice(R.string.nuc_remaining_money_will_auto_return, this.order.getRefundAmount()));
                this.howToReturnButton.setVisibility(View.VISIBLE);
                break;
            }
            // Returned: the time is the return time, and the return cabinet is filled as well.
            case 4: {
                this.statusText.setText(R.string.nuc_return_succ);
                this.timeText.setText(this.formatTime(R.string.nuc_return_time, this.order.getReturnTime()));
                this.rentDurationText.setText(this.formatRentDuration());
                this.umbrellaNoText.setText(this.order.getUmbrella() == null ? "" : this.order.getUmbrella().getUmbrellaNo());
                this.returnCabinetText.setText(this.formatCabinet(this.order.getReturnCabinet()));
                this.hasSpentText.setText(this.order.getRentAmount() == null ? "" : String.format("$%.2f", this.order.getRentAmount()));
                this.paymentTipText.setText(this.formatPrice(R.string.nuc_remaining_money_returned_tip, this.order.getRefundAmount()));
                break;
            }
            // Cancel states 5 and 6 differ only in the status text; both highlight the deposit
            // amount in the tip.
            case 5: {
                this.statusText.setText(R.string.nuc_order_cancel_refunding);
                this.timeText.setText(R.string.nuc_not_started);
                this.rentDurationText.setText(R.string.nuc_not_started);
                this.paymentTipText.setText(this.formatPrice(R.string.nuc_refund_deposit_tip, this.order.getDepositAmount()));
                break;
            }
            case 6: {
                this.statusText.setText(R.string.nuc_order_cancel_refunded);
                this.timeText.setText(R.string.nuc_not_started);
                this.rentDurationText.setText(R.string.nuc_not_started);
                this.paymentTipText.setText(this.formatPrice(R.string.nuc_refund_deposit_tip, this.order.getDepositAmount()));
                break;
            }
            // Completed: the time comes from when the deposit ran out, and the tip is a fixed
            // string with no amount.
            case 7: {
                this.statusText.setText(R.string.nuc_label_completed);
                this.timeText.setText(this.formatTime(R.string.nuc_complete_time, this.order.getDepositRunOutTime()));
                this.rentDurationText.setText(this.formatRentDuration());
                this.umbrellaNoText.setText(this.order.getUmbrella() == null ? "" : this.order.getUmbrella().getUmbrellaNo());
                this.hasSpentText.setText(this.order.getRentAmount() == null ? "" : String.format("$%.2f", this.order.getRentAmount()));
                this.paymentTipText.setText(R.string.nuc_your_paid_is_all_in_use);
                break;
            }
            default: {
                break;
            }
        }
        // These two rows are bound for every status that reaches here, so the rent plan and rent
        // cabinet appear whenever their data exists.
        this.dailyRentalText.setText(this.formatRentPlan());
        this.rentCabinetText.setText(this.formatCabinet(this.order.getRentCabinet()));
        // An empty time keeps its space with INVISIBLE rather than GONE, while each row below
        // collapses; a null from formatTime, formatPrice or formatCabinet shows as empty text and
        // so hides its row.
        this.timeText.setVisibility(TextUtils.isEmpty(this.timeText.getText()) ? View.INVISIBLE : View.VISIBLE);
        this.rentDurationLayout.setVisibility(TextUtils.isEmpty(this.rentDurationText.getText()) ? View.GONE : View.VISIBLE);
        this.dailyRentalLayout.setVisibility(TextUtils.isEmpty(this.dailyRentalText.getText()) ? View.GONE : View.VISIBLE);
        this.umbrellaNoLayout.setVisibility(TextUtils.isEmpty(this.umbrellaNoText.getText()) ? View.GONE : View.VISIBLE);
        this.rentCabinetLayout.setVisibility(TextUtils.isEmpty(this.rentCabinetText.getText()) ? View.GONE : View.VISIBLE);
        this.returnCabinetLayout.setVisibility(TextUtils.isEmpty(this.returnCabinetText.getText()) ? View.GONE : View.VISIBLE);
        this.hasSpentLayout.setVisibility(TextUtils.isEmpty(this.hasSpentText.getText()) ? View.GONE : View.VISIBLE);
        this.paymentTipText.setVisibility(TextUtils.isEmpty(this.paymentTipText.getText()) ? View.GONE : View.VISIBLE);
    }

    /**
     * The order number, creation time and payment amount stay hidden for status 1 and are shown
     * for every other status.
     */
    private void bindOrderInfo() {
        this.orderNoText.setVisibility(View.GONE);
        this.orderCreatedTimeText.setVisibility(View.GONE);
        this.paymentPriceText.setVisibility(View.GONE);
        if (this.order.getDisplayStatus() == 1) {
            return;
        }
        this.orderNoText.setVisibility(View.VISIBLE);
        this.orderCreatedTimeText.setVisibility(View.VISIBLE);
        this.paymentPriceText.setVisibility(View.VISIBLE);
        this.orderNoText.setText(this.formatLabel(
            this.getString(R.string.nuc_label_order_number), this.orderNo));
        // The creation time is passed to the Date constructor as epoch milliseconds and printed as
        // day/month/year with a 24-hour clock.
        this.orderCreatedTimeText.setText(this.formatLabel(
            this.getString(R.string.nuc_label_order_create_time),
            DateFormatter.formatDate(new Date(this.order.getCreateTime()), "dd/MM/yyyy HH:mm")));
        // The amount text is filled only when a trading currency name exists; e.g. "EUR" with 12.5
        // gives "EUR 12.50" after the label.
        if (!TextUtils.isEmpty(this.order.getTradingCurrencyName())) {
            this.paymentPriceText.setText(this.formatLabel(
                this.getString(R.string.nuc_label_amount_of_payment),
                String.format(this.order.getTradingCurrencyName() + " %.2f", this.order.getTradingDepositAmount())));
            this.paymentPriceText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 把服务器时间格式化后拼接到文案中
     */
    private String formatTime(int resId, Long time) {
        // Returns null for a null time, which leaves the time text empty and so invisible;
        // otherwise the formatted date fills the resource's placeholder.
        String timeString = null;
        if (time != null) {
            timeString = this.getString(resId, DateFormatter.formatDate(new Date(time),
                "dd/MM/yyyy HH:mm"));
        }
        return timeString;
    }

    /**
     * 服务器返回的是总秒数，进位换算为「天时分」单位的时间
     */
    private String formatRentDuration() {
        // Example: 3661 seconds leaves 1 second past a whole minute, so mods is 59 and the total
        // rounds up to 62 minutes, giving 0 days, 1 hour, 2 minutes; an exact 3600 stays at 60
        // minutes, giving 1 hour, 0 minutes.
        long seconds = this.order.getRentRemainingSeconds();
        long mods = 0;
        if (seconds % 60 > 0) {
            mods = 60 - seconds % 60; // 多余的，去掉的时间，秒补成分
        }
        long minutes = (seconds + mods) / 60; // 向上进位，最低单位为分，不足 1 分算 1 分
        long hours = minutes / 60;
        long days = hours / 24;
        minutes = minutes % 60;
        hours = hours % 24;
        // The resource receives days, hours and minutes as three format arguments, in that order.
        return this.getString(R.string.nuc_rent_duration_unit, days, hours, minutes);
    }

    /**
     * 拼接租金和租赁规则
     */
    @SuppressLint("DefaultLocale")
    private String formatRentPlan() {
        // Returns null, hiding the daily rental row, when the plan or any of its price, period
        // type or period amount is missing, or when the amount is not positive.
        RentPlan rentPlan = this.order.getRentPlan();
        if (rentPlan == null || rentPlan.getUnitPrice() == null || rentPlan.getPeriodType() == null
            || rentPlan.getPeriodAmount() == null || rentPlan.getPeriodAmount() <= 0) {
            return null;
        }
        // Period type 1 appends the hour text filled with the period amount, e.g. unit price 2
        // gives "$2.00 / " followed by that text; any other type shows the price alone.
        String price = "$" + String.format("%.2f", rentPlan.getUnitPrice());
        if (rentPlan.getPeriodType() == 1) {
            return price + " / " + this.getString(R.string.nuc_period_type_hour, rentPlan.getPeriodAmount());
        } else {
            return price;
        }
    }

    /**
     * Puts the location name and the cabinet number on two lines, e.g. "Hall" and "C12" give
     * "Hall\nC12"; a name alone keeps its trailing newline, a number alone has none, both empty
     * give an empty row that is hidden, and a null cabinet gives null.
     */
    private CharSequence formatCabinet(UmbrellaCabinet cabinet) {
        if (cabinet != null) {
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(cabinet.getLocationName())) {
                builder.append(cabinet.getLocationName());
            }
            if (!TextUtils.isEmpty(builder)) {
                builder.append("\n");
            }
            if (!TextUtils.isEmpty(cabinet.getCabinetNo())) {
                builder.append(cabinet.getCabinetNo());
            }
            return builder;
        }
        return null;
    }

    /**
     * Formats the price as "$" with two decimals, puts it into the resource text, and colors the
     * first place that text appears, e.g. 3.5 becomes "$3.50" and only those five characters take
     * the color; returns null when the price is null or the formatted price is not found, which
     * hides the tip.
     */
    @SuppressLint("DefaultLocale")
    private CharSequence formatPrice(int resId, Double price) {
        if (price != null) {
            String hasSpent = String.format("$%.2f", price);
            String hasSpentMessage = this.getString(resId, hasSpent);
            Spannable hasSpentSpannable = new SpannableString(hasSpentMessage);
            int index = hasSpentMessage.indexOf(hasSpent);
            if (index >= 0 && index <= hasSpentMessage.length() - hasSpent.length()) {
                hasSpentSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9304")),
                    index, index + hasSpent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return hasSpentSpannable;
            }
        }
        return null;
    }

    /**
     * Colors the label with the secondary text color and the appended value with the tertiary one,
     * so the two spans meet at the label's length.
     */
    private CharSequence formatLabel(CharSequence label, CharSequence value) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(label);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.nr_text_secondary)),
            0, label.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.append(value);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.nr_text_tertiary)),
            label.length(), label.length() + value.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * 加载订单数据
     */
    private void loadOrder() {
        // Used for the first load, swipe refresh and retry; both callbacks stop the refresh
        // spinner.
        this.unSubscribeOnDestroy(ApiClient.create(UmbrellaApi.class)
            .getOrder(this.orderNo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                order -> {
                    this.refreshLayout.setRefreshing(false);
                    // Content state is set before startPolling because shouldPoll allows polling
                    // only in state 0.
                    this.showContent();
                    this.order = order;
                    // The cabinet number is kept in its own field so the button handlers can check
                    // it without reading a possibly null order.
                    this.cabinetId = this.order.getRentCabinet() == null ? "" : this.order.getRentCabinet().getCabinetNo();
                    this.refreshViews();
                    if (this.order.getDisplayStatus() == 3) {
                        // The first poll waits one minute, since this order was just fetched.
                        this.startPolling(1);
                    }
                },
                e -> {
                    this.refreshLayout.setRefreshing(false);
                    this.showError();
                }));
    }

    /**
     * 轮训刷新租借中订单
     * @param delay 第一次轮训的延迟（分）
     */
    private void startPolling(int delay) {
        // Nothing starts while paused, while finishing, or when the state view is not showing
        // content.
        if (!this.shouldPoll()) {
            return;
        }
        // Any earlier poll is stopped first, so repeated refreshes and resumes never leave two
        // timers running.
        this.stopPolling();
        // Ticks arrive every minute after the first delay; ticks that downstream cannot take yet
        // are dropped rather than queued, and each tick becomes one order fetch through
        // fetchOrder.
        this.pollingSubscription = Observable.interval(
            delay, 1, TimeUnit.MINUTES) // 轮训间隔
            .onBackpressureDrop()
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(this::fetchOrder)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(order -> this.onOrderLoaded(order), new Action1<Throwable>() {
                // An error ends the interval stream; the stored order's status decides whether the
                // subscription is also unsubscribed here, which happens unless it is still 3.
                @Override public void call(Throwable e) {
                    // 如果处于「租借中」状态，轮训错误，不关闭
                    if (order.getDisplayStatus() != 3) {
                        stopPolling();
                    }
                }
            });
    }

    /**
     * A fetch error while the stored order is in status 3 becomes an empty stream, so that tick
     * emits nothing and the interval keeps running; in any other status the error travels on to
     * the subscriber's error handler.
     */
    private Observable<Order> fetchOrder(Long l) {
        if (!this.shouldPoll()) {
            this.stopPolling();
        }
        // 如果处于「租借中」状态，单次轮训错误被忽略，轮训继续
        return ApiClient.create(UmbrellaApi.class).getOrder(this.orderNo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext(e -> this.order.getDisplayStatus() == 3
                ? Observable.<Order>empty() : Observable.<Order>error(e));
    }

    /**
     * Same bookkeeping as the success path of loadOrder, but without the state and spinner
     * changes; once the status leaves 3 the poll ends and runs again only after a later load or
     * resume.
     */
    private void onOrderLoaded(Order order) {
        this.order = order;
        this.cabinetId = this.order.getRentCabinet() == null ? "" : this.order.getRentCabinet().getCabinetNo();
        this.refreshViews();
        if (this.order.getDisplayStatus() != 3) {
            this.stopPolling();
        }
    }

    /**
     * Does nothing when no poll has started or the poll has already ended.
     */
    private void stopPolling() {
        if (this.pollingSubscription != null && !this.pollingSubscription.isUnsubscribed()) {
            this.pollingSubscription.unsubscribe();
        }
    }

    /**
     * All three conditions must hold: visible is TRUE (null before the first resume counts as
     * false), the activity is not finishing, and the state view shows content.
     */
    private boolean shouldPoll() {
        boolean foreground = this.stateView.getViewState() == 0;
        return Boolean.TRUE.equals(this.visible) && !this.isFinishing() && foreground;
    }

    /**
     * Later resumes poll immediately with no delay, to pick up changes made while the screen was
     * away; an order not in status 3 is then fetched once, and polling stops in onOrderLoaded.
     */
    @Override protected void onResume() {
        super.onResume();
        if (this.visible == null) { // 首次进入只标记可见，数据已在 onCreate 中加载
            this.visible = true;
        } else {
            this.visible = true;
            this.startPolling(0);
        }
    }

    /**
     * Polling halts whenever the screen leaves the foreground; onResume starts it again.
     */
    @Override protected void onPause() {
        super.onPause();
        this.visible = false;
        this.stopPolling();
    }
}
