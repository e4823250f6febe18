/*
 * Shows the price of the post-top goods (type 3) with a per-month breakdown, lets the user pick a
 * payment time, and submits the order. onCreate reads an optional goods list from the intent and
 * marks the single option as selected. loadPriceFromGoods then uses that list, or fetches one
 * through loadGoods, which calls back into it once the list is set. refreshPrice copies topPrice
 * into selectedPrice. submitPayment sends selectedType, selectedPrice and selectedMonths, and
 * opens OrderWebViewActivity when the response carries a module id and a transaction number.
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
import com.solnevel.living.base.view.BaseActivity;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.home.api.HomeApi;
import com.solnevel.property.pro.home.model.PropertyGoods;
import com.solnevel.property.pro.home.model.Transaction;
import com.solnevel.property.pro.main.helper.CommonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ChoosePostTopTypeActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Context context, ArrayList<PropertyGoods> goodsList) {
        Intent intent = new Intent(context, ChoosePostTopTypeActivity.class);
        intent.putExtra("intent_key_goods_data", goodsList);
        context.startActivity(intent);
    }

    /**
     * This option is marked selected in initViews and gets no click listener.
     */
    TextView monthOfMonthButton;
    TextView nextMonthButton;
    TextView payRightNowButton;
    TextView priceText;
    TextView priceDetailsText;
    TextView payNowButton;

    /**
     * Set to 3 only once a goods list is available; 0 before that.
     */
    private int selectedType;
    /**
     * 0 until a time button is clicked, then 1 for pay now or 2 for next month.
     */
    private int selectedMonths;
    private double selectedPrice;
    /**
     * Amount of the last type-3 goods entry; stays 0.0 if none matches.
     */
    private double topPrice;
    private List<PropertyGoods> goodsList;
    /**
     * One decimal place for the monthly figure; for example, 1000/12 gives "83.3".
     */
    private DecimalFormat priceFormat = new DecimalFormat("#.0");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_post_top_type);
        monthOfMonthButton = (TextView) findViewById(R.id.btn_hundred_of_month);
        nextMonthButton = (TextView) findViewById(R.id.btn_time_next_month);
        payRightNowButton = (TextView) findViewById(R.id.btn_time_right_now);
        priceText = (TextView) findViewById(R.id.tv_price);
        priceDetailsText = (TextView) findViewById(R.id.tv_price_details);
        payNowButton = (TextView) findViewById(R.id.btn_pay_now);
        findViewById(R.id.btn_time_next_month).setOnClickListener(this);
        findViewById(R.id.btn_time_right_now).setOnClickListener(this);
        findViewById(R.id.btn_pay_now).setOnClickListener(this);
        readIntent(getIntent());
        initViews();
        loadPriceFromGoods();
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            // A missing extra leaves goodsList null, which makes loadPriceFromGoods fetch.
            goodsList = (List<PropertyGoods>) intent.getSerializableExtra("intent_key_goods_data");
        }
    }

    private void initViews() {
        monthOfMonthButton.setSelected(true);
        monthOfMonthButton.setTextColor(Color.WHITE);
    }

    private void loadPriceFromGoods() {
        if (goodsList == null) {
            loadGoods();
        } else {
            // Assigned here, so it is 3 whenever refreshPrice runs; refreshPrice checks it before
            // taking topPrice.
            selectedType = 3;
            for (PropertyGoods goods : goodsList) {
                // Integer.valueOf(...).equals tolerates a null type, which simply does not match.
                if (Integer.valueOf(selectedType).equals(goods.getType())) {
                    topPrice = goods.getAmount();
                }
            }
            refreshPrice();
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
                            // goodsList is set before the callback, so loadPriceFromGoods takes
                            // its else branch instead of fetching again.
                            goodsList = datas;
                            loadPriceFromGoods();
                        } else {
                            // RxJava 1 hands this exception to the error action below, so an empty
                            // list toasts and closes the screen like a network failure.
                            throw new RuntimeException("The data is invalid");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        hideLoading(null);
                        CommonUtils.showToast(ChoosePostTopTypeActivity.this, getString(R.string.msg_network_error));
                        finish();
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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

        // Sends the full type-3 amount. Months is 1 for pay now, 2 for next month (the layout
        // keeps Pay disabled until a time is picked).
        Transaction transaction = new Transaction(selectedType, selectedPrice, selectedMonths);
        unSubscribeOnDestroy(ApiClient.create(HomeApi.class).postPayInfo(transaction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Transaction>() {
                    @Override
                    public void call(Transaction data) {
                        hideLoading(null);
                        // A response lacking a module id or transaction number does nothing beyond
                        // hiding the loading indicator.
                        if (data != null && data.getPayCenterModuleId() != null && !TextUtils.isEmpty(data.getTransactionNo())) {
                            String link = "https://payment.example/" + data.getPayCenterModuleId() + "/" + data.getTransactionNo();
                            OrderWebViewActivity.start(ChoosePostTopTypeActivity.this, link);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        hideLoading(null);
                        // There is no finish here, so a failed order leaves the screen open for
                        // another attempt.
                        CommonUtils.showToast(ChoosePostTopTypeActivity.this, getString(R.string.msg_network_error));
                    }
                }));
    }

    /**
     * 选择支付时间
     *
     * @param months 支付时间段，1为现在支付，2为下个月
     */
    private void selectMonths(int months) {
        // selectedMonths starts at 0, so the first choice always passes; clicking the current
        // choice again returns early.
        if (selectedMonths == months) {
            return;
        } else {
            selectedMonths = months;
        }

        // Enables the pay button on the first time choice.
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

    /**
     * With type 3 selected, selectedPrice takes topPrice, and the breakdown divides it over 12
     * months; a price of 1200 shows "100.0 * 12". For any other type, selectedPrice keeps its
     * previous value.
     */
    private void refreshPrice() {
        if (selectedType == 3) {
            selectedPrice = topPrice;
        }
        priceText.setText("$" + CommonUtils.formatNumber(selectedPrice));

        priceDetailsText.setText(getString(R.string.text_price_details, priceFormat.format(selectedPrice/12) + " * 12"));
    }
}
