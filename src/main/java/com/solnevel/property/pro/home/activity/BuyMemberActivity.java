/*
 * Shows three membership tiers, with fixed listing and repost counts and prices fetched from the
 * goods API, and forwards a chosen tier to ChooseMemberTypeActivity. onCreate binds the views,
 * fills in the fixed counts, then starts loadGoods. On success, showPrices writes the prices and
 * goodsList keeps the fetched list. The join buttons later pass that list on with the tier code: 4
 * advance, 1 premium, 2 exclusive. A failed or empty fetch shows a network-error toast and closes
 * the screen.
 */
package com.solnevel.property.pro.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solnevel.android.uikit.toolbar.ToolbarButton;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.home.api.HomeApi;
import com.solnevel.property.pro.home.model.PropertyGoods;
import com.solnevel.property.pro.main.activity.BaseActivity;
import com.solnevel.property.pro.main.helper.CommonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BuyMemberActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Launches this screen with no extras; it fetches everything it needs itself.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, BuyMemberActivity.class));
    }

    ToolbarButton buyRecordButton;
    TextView advancePrice;
    TextView premiumPrice;
    TextView exclusivePrice;
    TextView advanceListCount;
    TextView premiumListCount;
    TextView exclusiveListCount;
    TextView advanceRepostCount;
    TextView premiumRepostCount;
    TextView exclusiveRepostCount;

    /**
     * Goods from the last successful fetch. It stays null until loadGoods succeeds, and is handed
     * unchanged to the next screen so that screen can skip a second request.
     */
    private List<PropertyGoods> goodsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_member);
        buyRecordButton = (ToolbarButton) findViewById(R.id.btn_buy_record);
        advancePrice = (TextView) findViewById(R.id.tv_price_advance);
        premiumPrice = (TextView) findViewById(R.id.tv_price_premium);
        exclusivePrice = (TextView) findViewById(R.id.tv_price_exclusive);
        advanceListCount = (TextView) findViewById(R.id.tv_list_count_advance);
        premiumListCount = (TextView) findViewById(R.id.tv_list_count_premium);
        exclusiveListCount = (TextView) findViewById(R.id.tv_list_count_exclusive);
        advanceRepostCount = (TextView) findViewById(R.id.tv_repost_count_advance);
        premiumRepostCount = (TextView) findViewById(R.id.tv_repost_count_premium);
        exclusiveRepostCount = (TextView) findViewById(R.id.tv_repost_count_exclusive);
        // onClick dispatches on view id, so this activity is the listener for all four buttons.
        findViewById(R.id.btn_buy_record).setOnClickListener(this);
        findViewById(R.id.btn_join_advance).setOnClickListener(this);
        findViewById(R.id.btn_join_premium).setOnClickListener(this);
        findViewById(R.id.btn_join_exclusive).setOnClickListener(this);
        // The counts are filled before the request, so they show while loading; only the prices
        // wait on the network.
        setCountTexts();
        loadGoods();
    }

    /**
     * The tier limits are fixed in code rather than taken from the goods data. Exclusive shows the
     * unlimited label instead of a number.
     */
    private void setCountTexts() {
        advanceListCount.setText(String.valueOf(50));
        premiumListCount.setText(String.valueOf(100));
        exclusiveListCount.setText(R.string.label_unlimited);
        advanceRepostCount.setText(String.valueOf(150));
        premiumRepostCount.setText(String.valueOf(300));
        exclusiveRepostCount.setText(String.valueOf(800));
    }

    private void loadGoods() {
        showLoading(true, null);
        // The request runs on the io scheduler and both callbacks run on the main thread, so they
        // may touch views. The subscription is passed to the base class's unSubscribeOnDestroy.
        unSubscribeOnDestroy(ApiClient.create(HomeApi.class).getPropertyGoods()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PropertyGoods>>() {
                    @Override
                    public void call(List<PropertyGoods> datas) {
                        hideLoading(null);
                        // A null or empty list counts as a failure. The exception thrown from this
                        // RxJava 1 action is routed to the error action below, which toasts and
                        // finishes.
                        if (datas != null && datas.size() > 0) {
                            showPrices(datas);
                            // goodsList is assigned only on this path, so it stays null whenever
                            // the fetch produced no usable data.
                            goodsList = datas;
                        } else {
                            throw new RuntimeException("The data is invalid");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        hideLoading(null);
                        CommonUtils.showToast(BuyMemberActivity.this, getString(R.string.msg_network_error));
                        // Closing on failure means the join buttons are never reached without
                        // goods data.
                        finish();
                    }
                }));
    }

    /**
     * Maps each goods entry to a price view by type code: 1 premium, 2 exclusive, 4 advance. Other
     * codes and null types are skipped, and a later entry of the same type overwrites an earlier
     * one. The "#" pattern drops the fraction, so 299.0 shows as "299" and 199.4 as "199".
     */
    private void showPrices(List<PropertyGoods> datas) {
        DecimalFormat decimalFormat = new DecimalFormat("#");
        for (PropertyGoods goods : datas) {
            // getType returns a boxed value, and the comparisons below unbox it, so a null type
            // must be skipped first.
            if (goods.getType() == null) {
                continue;
            }
            if (goods.getType() == 1) {
                premiumPrice.setText(decimalFormat.format(goods.getAmount()));
            } else if (goods.getType() == 2) {
                exclusivePrice.setText(decimalFormat.format(goods.getAmount()));
            } else if (goods.getType() == 4) {
                advancePrice.setText(decimalFormat.format(goods.getAmount()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_buy_record:
                TransactionRecordActivity.start(this);
                break;
            case R.id.btn_join_advance:
                ChooseMemberTypeActivity.start(this, 4, (ArrayList<PropertyGoods>) goodsList);
                break;
            case R.id.btn_join_premium:
                ChooseMemberTypeActivity.start(this, 1, (ArrayList<PropertyGoods>) goodsList);
                break;
            case R.id.btn_join_exclusive:
                ChooseMemberTypeActivity.start(this, 2, (ArrayList<PropertyGoods>) goodsList);
                break;
        }
    }
}
