/*
 * Lets the user pick a membership tier and a payment time, shows the tier's price with a per-month
 * breakdown, and submits the order. Prices come from a goods list passed in the intent or, if none
 * is passed, fetched by loadGoods. applyGoodsPrices copies the type 1, 2 and 4 amounts into
 * fields, and refreshSelection marks the current tier and sets selectedPrice. selectMonths records
 * the payment time and is the only code that enables the pay button. A successful order response
 * opens OrderWebViewActivity with a link built from its module id and transaction number.
 */
package com.solnevel.property.pro.home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solnevel.living.base.network.ApiClient;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.home.api.HomeApi;
import com.solnevel.property.pro.home.model.PropertyGoods;
import com.solnevel.property.pro.home.model.Transaction;
import com.solnevel.property.pro.main.activity.BaseActivity;
import com.solnevel.property.pro.main.helper.CommonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ChooseMemberTypeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Overload without goods: goodsList stays null, so this screen fetches the prices itself.
     */
    public static void start(Context context, int selectedType) {
        Intent intent = new Intent(context, ChooseMemberTypeActivity.class);
        intent.putExtra("intent_key_goods_type", selectedType);
        context.startActivity(intent);
    }

    /**
     * The list travels as a Serializable extra, which is why an ArrayList is taken here.
     */
    public static void start(Context context, int selectedType, ArrayList<PropertyGoods> goodsList) {
        Intent intent = new Intent(context, ChooseMemberTypeActivity.class);
        intent.putExtra("intent_key_goods_type", selectedType);
        intent.putExtra("intent_key_goods_data", goodsList);
        context.startActivity(intent);
    }

    TextView advanceButton;
    TextView premiumButton;
    TextView exclusiveButton;
    TextView nextMonthButton;
    TextView payRightNowButton;
    TextView priceText;
    TextView priceDetailsText;
    TextView payNowButton;

    private List<PropertyGoods> goodsList;
    /**
     * Tier amounts copied from the goods list; a tier with no matching entry keeps 0.0.
     */
    private double advancePrice;
    private double premiumPrice;
    private double exclusivePrice;
    /**
     * 0 until a time button is clicked, then 1 (pay now) or 2 (next month); sent as the months
     * value of the transaction.
     */
    private int selectedMonths;
    /**
     * Amount of the selected tier, set in refreshSelection and sent unchanged by submitPayment.
     */
    private double selectedPrice;
    /**
     * Tier code: 4 advance, 1 premium, 2 exclusive. Read from the intent with a default of 1 and
     * changed by the tier buttons.
     */
    private int selectedType;
    /**
     * Formats the monthly breakdown with one decimal; for example, 100/12 gives "8.3".
     */
    private DecimalFormat priceFormat = new DecimalFormat("#.0");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_member_type);
        advanceButton = (TextView) findViewById(R.id.btn_member_advance);
        premiumButton = (TextView) findViewById(R.id.btn_member_premium);
        exclusiveButton = (TextView) findViewById(R.id.btn_member_exclusive);
        nextMonthButton = (TextView) findViewById(R.id.btn_time_next_month);
        payRightNowButton = (TextView) findViewById(R.id.btn_time_right_now);
        priceText = (TextView) findViewById(R.id.tv_price);
        priceDetailsText = (TextView) findViewById(R.id.tv_price_details);
        payNowButton = (TextView) findViewById(R.id.btn_pay_now);
        findViewById(R.id.btn_member_advance).setOnClickListener(this);
        findViewById(R.id.btn_member_premium).setOnClickListener(this);
        findViewById(R.id.btn_member_exclusive).setOnClickListener(this);
        findViewById(R.id.btn_time_next_month).setOnClickListener(this);
        findViewById(R.id.btn_time_right_now).setOnClickListener(this);
        findViewById(R.id.btn_pay_now).setOnClickListener(this);
        // The intent must be read before applyGoodsPrices. That method decides from goodsList
        // whether a fetch is needed, and refreshSelection uses selectedType to pick the
        // highlighted tier.
        readIntent(getIntent());
        // Pay stays disabled until selectMonths runs, so an order is never sent without a payment
        // time.
        disablePayButton();
        applyGoodsPrices();
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            // The extra is absent when the one-argument start was used, which leaves goodsList
            // null.
            goodsList = (List<PropertyGoods>) intent.getSerializableExtra("intent_key_goods_data");
            selectedType = intent.getIntExtra("intent_key_goods_type", 1);
        }
    }

    private void disablePayButton() {
        payNowButton.setEnabled(false);
    }

    private void applyGoodsPrices() {
        // Without a list, the prices wait on loadGoods. Its success handler sets goodsList before
        // calling back here, so the second call takes the else branch instead of fetching again.
        if (goodsList == null) {
            loadGoods();
        } else {
            for (PropertyGoods goods : goodsList) {
                // A null type becomes -1, which matches no tier code, so the entry is ignored.
                // Later entries of the same type overwrite earlier ones.
                int goodsType = -1;
                if (goods.getType() != null) {
                    goodsType = goods.getType();
                }
                if (goodsType == 1) {
                    premiumPrice = goods.getAmount();
                } else if (goodsType == 2) {
                    exclusivePrice = goods.getAmount();
                } else if (goodsType == 4) {
                    advancePrice = goods.getAmount();
                }
            }
            // Runs after all amounts are copied, so the highlighted tier shows its real price.
            refreshSelection();
        }
    }

    private void loadGoods() {
        showLoading(true, null);
        unSubscribeOnDestroy(ApiClient.create(HomeApi.class).getPropertyGoods()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PropertyGoods>>() {
                    @Override
                    public void call(List<PropertyGoods> datas) {
                        hideLoading(null);
                        if (datas != null && datas.size() > 0) {
                            goodsList = datas;
                            applyGoodsPrices();
                        } else {
                            // Thrown from the success action, this is routed by RxJava 1 to the
                            // error action below, which toasts and finishes the screen.
                            throw new RuntimeException("The data is invalid");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        hideLoading(null);
                        CommonUtils.showToast(ChooseMemberTypeActivity.this, getString(R.string.msg_network_error));
                        finish();
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_member_advance:
                // The tier buttons change only the selection and price; the chosen payment time is
                // kept.
                selectedType = 4;
                refreshSelection();
                break;
            case R.id.btn_member_premium:
                selectedType = 1;
                refreshSelection();
                break;
            case R.id.btn_member_exclusive:
                selectedType = 2;
                refreshSelection();
                break;
            case R.id.btn_time_next_month:
                selectMonths(2);
                break;
            case R.id.btn_time_right_now:
                selectMonths(1);
                break;
            case R.id.btn_pay_now:
                submitPayment();
                break;
        }
    }

    private void submitPayment() {
        showLoading(true, null);

        // The fields are read at click time, so the order carries whatever tier, price and time
        // are selected then.
        Transaction transaction = new Transaction(selectedType, selectedPrice, selectedMonths);
        unSubscribeOnDestroy(ApiClient.create(HomeApi.class).postPayInfo(transaction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Transaction>() {
                    @Override
                    public void call(Transaction data) {
                        hideLoading(null);
                        // Only a response with both a module id and a non-empty transaction number
                        // opens the payment page; anything else just hides the loading indicator.
                        if (data != null && data.getPayCenterModuleId() != null && !TextUtils.isEmpty(data.getTransactionNo())) {
                            String link = "https://payment.example/" + data.getPayCenterModuleId() + "/" + data.getTransactionNo();
                            OrderWebViewActivity.start(ChooseMemberTypeActivity.this, link);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // Unlike a failed price load, a failed order keeps the screen open so the
                        // user can try again.
                        hideLoading(null);
                        CommonUtils.showToast(ChooseMemberTypeActivity.this, getString(R.string.msg_network_error));
                    }
                }));
    }

    /**
     * Highlights the button for selectedType, resets the other two to the tertiary color, and
     * takes that tier's amount as selectedPrice. Advance is broken down over 6 months, premium and
     * exclusive over 12; an advance amount of 600 shows "100.0 * 6". For any other type code
     * nothing is highlighted and selectedPrice keeps its previous value, 0.0 at first.
     */
    private void refreshSelection() {
        if (selectedType == 4) {
            // The isSelected guards leave buttons that are already in the right state untouched.
            if (advanceButton.isSelected() == false) {
                advanceButton.setSelected(true);
                advanceButton.setTextColor(Color.WHITE);
            }
            if (premiumButton.isSelected()) {
                premiumButton.setSelected(false);
                premiumButton.setTextColor(ContextCompat.getColor(this, R.color.nr_text_tertiary));
            }
            if (exclusiveButton.isSelected()) {
                exclusiveButton.setSelected(false);
                exclusiveButton.setTextColor(ContextCompat.getColor(this, R.color.nr_text_tertiary));
            }
            selectedPrice = advancePrice;
            priceDetailsText.setText(getString(R.string.text_price_details, priceFormat.format(selectedPrice/6) + " * 6"));
        } else if (selectedType == 1) {
            if (premiumButton.isSelected() == false) {
                premiumButton.setSelected(true);
                premiumButton.setTextColor(Color.WHITE);
            }
            if (advanceButton.isSelected()) {
                advanceButton.setSelected(false);
                advanceButton.setTextColor(ContextCompat.getColor(this, R.color.nr_text_tertiary));
            }
            if (exclusiveButton.isSelected()) {
                exclusiveButton.setSelected(false);
                exclusiveButton.setTextColor(ContextCompat.getColor(this, R.color.nr_text_tertiary));
            }
            selectedPrice = premiumPrice;
            priceDetailsText.setText(getString(R.string.text_price_details, priceFormat.format(selectedPrice/12) + " * 12"));
        } else if (selectedType == 2) {
            if (exclusiveButton.isSelected() == false) {
                exclusiveButton.setSelected(true);
                exclusiveButton.setTextColor(Color.WHITE);
            }
            if (advanceButton.isSelected()) {
                advanceButton.setSelected(false);
                advanceButton.setTextColor(ContextCompat.getColor(this, R.color.nr_text_tertiary));
            }
            if (premiumButton.isSelected()) {
                premiumButton.setSelected(false);
                premiumButton.setTextColor(ContextCompat.getColor(this, R.color.nr_text_tertiary));
            }
            selectedPrice = exclusivePrice;
            priceDetailsText.setText(getString(R.string.text_price_details, priceFormat.format(selectedPrice/12) + " * 12"));
        }

        // The headline price is updated for every type code, including codes matched by no branch
        // above.
        priceText.setText("$" + CommonUtils.formatNumber(selectedPrice));
    }

    /**
     * 选择支付时间
     *
     * @param months 支付时间段，1为现在支付，2为下个月
     */
    private void selectMonths(int months) {
        // A repeat click on the current time returns early. selectedMonths starts at 0, so the
        // first click always goes on.
        if (selectedMonths == months) {
            return;
        } else {
            selectedMonths = months;
        }

        // The first time choice enables the pay button that onCreate disabled.
        if (payNowButton.isEnabled() == false) {
            payNowButton.setEnabled(true);
        }

        if (selectedMonths == 2) {
            if (nextMonthButton.isSelected() == false) {
                nextMonthButton.setSelected(true);
                nextMonthButton.setTextColor(Color.WHITE);
            }
            if (payRightNowButton.isSelected()) {
                payRightNowButton.setSelected(false);
                payRightNowButton.setTextColor(ContextCompat.getColor(this, R.color.nr_text_tertiary));
            }
        } else if (selectedMonths == 1) {
            if (payRightNowButton.isSelected() == false) {
                payRightNowButton.setSelected(true);
                payRightNowButton.setTextColor(Color.WHITE);
            }
            if (nextMonthButton.isSelected()) {
                nextMonthButton.setSelected(false);
                nextMonthButton.setTextColor(ContextCompat.getColor(this, R.color.nr_text_tertiary));
            }
        }
    }
}
