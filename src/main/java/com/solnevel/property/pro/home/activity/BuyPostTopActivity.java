/*
 * Presents the post-top purchase offer: a fixed repost count, a price derived from the type-3
 * goods entry, and a buy button leading to ChoosePostTopTypeActivity. onCreate binds the views,
 * and setupViews sets placeholder texts. loadGoods then fetches the goods; on success, showPrice
 * replaces the placeholder with an enlarged price and goodsList keeps the data for the buy button.
 * An empty or failed fetch toasts a network error and closes the screen.
 */
package com.solnevel.property.pro.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnevel.android.uikit.toolbar.Toolbar;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.home.api.HomeApi;
import com.solnevel.property.pro.home.model.PropertyGoods;
import com.solnevel.property.pro.main.activity.BaseActivity;
import com.solnevel.property.pro.main.helper.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BuyPostTopActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Context context) {
        context.startActivity(new Intent(context, BuyPostTopActivity.class));
    }

    FrameLayout frameLayout;
    Toolbar toolbar;
    TextView priceText;
    TextView repostsCountText;
    /**
     * Null until a non-empty fetch succeeds; passed to the chooser so it need not fetch again.
     */
    private List<PropertyGoods> goodsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_post_top);
        frameLayout = (FrameLayout) findViewById(R.id.fl_toolbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        priceText = (TextView) findViewById(R.id.tv_price);
        repostsCountText = (TextView) findViewById(R.id.tv_reposts_count);
        findViewById(R.id.btn_buy_record).setOnClickListener(this);
        findViewById(R.id.btn_buy).setOnClickListener(this);
        setupViews();
        loadGoods();
    }

    private void setupViews() {
        // Runs before the request, so the transparent status bar and white title are in place
        // while loading.
        CommonUtils.applyTransparentStatusBar(this, frameLayout);
        toolbar.getTitleTextView().setTextColor(ContextCompat.getColor(this, R.color.white));
        repostsCountText.setText(getString(R.string.label_enjoy_count_reposts, 100));
        // A placeholder price of "0" is shown until showPrice overwrites it.
        priceText.setText(getString(R.string.text_price_post_top, "0"));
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
                        // A null or empty list throws here. RxJava 1 routes an exception thrown by
                        // this action to the error action, so it ends the same way as a network
                        // failure.
                        if (datas != null && datas.size() > 0) {
                            showPrice(datas);
                            goodsList = datas;
                        } else {
                            throw new RuntimeException("The data is invalid");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        hideLoading(null);
                        CommonUtils.showToast(BuyPostTopActivity.this, getString(R.string.msg_network_error));
                        finish();
                    }
                }));
    }

    /**
     * Takes the type-3 entry (the last one wins if several match) and shows its amount divided by
     * 12; an amount of 1200 is formatted as 100. Integer.valueOf(3).equals avoids unboxing a null
     * type. If no entry matches, price stays empty.
     */
    private void showPrice(List<PropertyGoods> goodsList) {
        String price = "";
        for (PropertyGoods goods : goodsList) {
            if (Integer.valueOf(3).equals(goods.getType())) {
                price = CommonUtils.formatNumber(goods.getAmount() / 12);
            }
        }

        String priceText = getString(R.string.text_price_post_top, price);
        // The first occurrence of the price in the formatted text marks where the larger size
        // applies. With an empty price the start is 0 and the span covers nothing.
        int priceStart = priceText.indexOf(price);
        SpannableString spannableString = new SpannableString(priceText);
        // AbsoluteSizeSpan with dip set to true gives 36dp text for the price only; the rest of
        // the string keeps the view's own size.
        spannableString.setSpan(new AbsoluteSizeSpan(36, true), priceStart, priceStart + price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.priceText.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_buy_record:
                TransactionRecordActivity.start(this);
                break;
            case R.id.btn_buy:
                // The chooser is not told a type; it looks up type 3 in the list itself.
                ChoosePostTopTypeActivity.start(this, (ArrayList<PropertyGoods>) goodsList);
                break;
        }
    }
}
