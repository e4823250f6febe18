/*
 * Lists the ad-free products from the store and runs the purchase of the one the user picks. When
 * the billing helper finishes setup, querySkus fetches subscription details and then one-time
 * product details, collecting both into one list. It then builds a row view per product and shows
 * state 0, while a failed query switches to the error view, whose tap retries. The subscribe
 * button starts the purchase flow for the selected row. The helper's purchase update is sent to
 * the server for verification, and the screen then opens either the success page or the retry
 * screen.
 */
package com.solnevel.android.usercenter.adfree;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.solnevel.android.restfulapi.usercenter.api.UserCenterApiRx;
import com.solnevel.android.restfulapi.usercenter.model.AdFreePaymentStatus;
import com.solnevel.android.restfulapi.usercenter.model.AdFreePurchase;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.android.uikit.statusview.ErrorView;
import com.solnevel.android.uikit.statusview.LoadingView;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.android.uikit.statusview.OnLayoutClickListener;
import com.solnevel.android.usercenter.R;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.view.ActivityWebView;
import com.solnevel.living.base.view.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ActivityAdFreeSkuList extends BaseActivity {

    private MultiStateView stateView;
    private LinearLayout skuListLayout;
    private TextView termsView;
    private TextView subscribeView;

    private AdFreeBillingHelper billingHelper;

    /**
     * Holds every row added to the layout, so a click can uncheck all rows except the tapped one.
     */
    private List<SkuRowView> skuRows = new ArrayList<>();

    /**
     * The row whose product the subscribe button buys. It stays null, and the button does nothing,
     * until the adfree_01 row is built or a row is tapped.
     */
    private SkuRowView selectedRow;

    public static void start(Context context) {
        final Intent intent = new Intent(context, ActivityAdFreeSkuList.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nuc_activity_ad_free_sku_list);

        stateView = (MultiStateView)findViewById(R.id.nuc_multi_state_view);
        skuListLayout = (LinearLayout)findViewById(R.id.nuc_ll_sku_list);
        termsView = (TextView)findViewById(R.id.nuc_tv_terms);
        subscribeView = (TextView)findViewById(R.id.nuc_tv_get);

        initStateView();

        // This is created after initStateView, so the error view's retry handler is already in
        // place before any query can run.
        billingHelper = new AdFreeBillingHelper(this, new AdFreeBillingHelper.BillingCallback() {
            @Override
            public void onSetupFinished() {
                // Only connection state 0 goes on to load products. Any other value shows an error
                // dialog whose OK button closes the screen.
                if (billingHelper.getConnectionState() == 0) {
                    querySkus();
                } else {
                    DialogHelper.showOk(ActivityAdFreeSkuList.this, null, getString(R.string.nuc_ad_free_general_iab_error), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onPurchasesUpdated(int error, List<Purchase> purchases) {
                // Only the first purchase in the list is verified. A nonzero error or an empty
                // list leaves the screen unchanged.
                if (error == 0 && !purchases.isEmpty()) {
                    showTransparentLoading();

                    final Purchase billingPurchase = purchases.get(0);

                    // The server request carries only the token, product id and package name of
                    // the store purchase.
                    final AdFreePurchase purchase = new AdFreePurchase(
                            billingPurchase.getPurchaseToken(),
                            billingPurchase.getSku(),
                            billingPurchase.getPackageName()
                    );

                    final UserCenterApiRx apiService = ApiClient.create(UserCenterApiRx.class);
                    apiService.verifyAdFreePayment(purchase)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<AdFreePaymentStatus>() {
                                @Override
                                public void call(AdFreePaymentStatus s) {
                                    dismissLoadings();

                                    //Only consume if it's not auto-renew product.
                                    if (AutoRenewUtils.isAutoRenew(billingPurchase.getSku())) {
                                        // Auto-renew purchases are recorded with their product and
                                        // order id in the local file kept by
                                        // AdFreeSubscriptionManager.
                                        AdFreeSubscriptionManager.getInstance().addPurchase(billingPurchase);
                                    } else {
                                        // Consuming a one-time product lets the store sell the
                                        // same product to the user again.
                                        billingHelper.consumePurchase(billingPurchase.getPurchaseToken());
                                    }

                                    // Delivers the verified status to any EventBus subscribers
                                    // before this screen closes.
                                    EventBus.getDefault().post(s);
                                    // The success screen does not open when the status has no
                                    // product id or has a non-positive expire time, but this
                                    // screen still finishes.
                                    ActivitydAdFreePaymentSucc.start(ActivityAdFreeSkuList.this, s);
                                    finish();
                                }

                            }, new Action1<Throwable>() {

                                @Override
                                public void call(Throwable throwable) {
                                    dismissLoadings();

                                    // When verification fails, the purchase goes to the retry
                                    // screen, which resends it on tap. The store purchase is not
                                    // consumed here.
                                    ActivityAdFreeRegister.start(ActivityAdFreeSkuList.this, purchase);
                                    finish();
                                }
                            });
                }
            }

            @Override
            public void onPurchaseError(int errorCode) {
                // Shows the failure and retry labels, and the screen stays open so the user can
                // choose again.
                DialogHelper.showMessage(ActivityAdFreeSkuList.this,
                        getString(R.string.nuc_ad_free_label_payment_failed),
                        getString(R.string.nuc_ad_free_label_try_again));
            }

            @Override
            public void onConsumed(String purchaseToken, int error) {
            }

            @Override
            public void onQueryPurchases(int errorCode, List<Purchase> purchases) {
            }

        });

        termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the subscription terms page in the in-app web view.
                ActivityWebView.start(ActivityAdFreeSkuList.this, "http://user.terms.example/protocol/auto_subscribe_terms", null);
            }
        });

        subscribeView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Taps are ignored until a row is selected. The row's own type, subs or inapp, is
                // passed so the helper launches the matching kind of purchase.
                if (selectedRow != null) {
                    billingHelper.launchPurchaseFlow(selectedRow.getSkuRowData().getSkuId(), selectedRow.getSkuRowData().getType());
                }
            }
        });
    }

    /**
     * Registers the loading view for state 3 and the error view for state 1. Tapping the error
     * view switches back to state 3 and reruns the whole product query.
     */
    private void initStateView() {

        LoadingView loadingView = new LoadingView(this);
        this.stateView.setViewForState(loadingView, 3, true);

        ErrorView errorView = new ErrorView(this);
        errorView.setOnLayoutClickListener(new OnLayoutClickListener() {

            @Override
            public void onLayoutClicked() {
                stateView.setViewState(3);
                querySkus();
            }
        });
        stateView.setViewForState(errorView, 1);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Purchase history is refreshed on every resume, but only while the helper reports
        // connection state 0.
        if (billingHelper != null) {
            if (billingHelper.getConnectionState() == 0) {
                billingHelper.refreshPurchaseHistory();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The helper is disposed before the superclass teardown runs.
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        super.onDestroy();
    }

    private void querySkus() {

        long startTime = System.currentTimeMillis();

        Log.d("ADFreeSkuList", "querySkuDetails() got subscriptions and inApp SKU details lists for: " +
                (System.currentTimeMillis() - startTime) + "ms");

        // No query starts once the activity is finishing, because the callbacks would otherwise
        // add views to a closing screen.
        if (isFinishing()) return;

        // Both queries share this list, so subscriptions come first and one-time products after
        // them, each in the order the store returns its batch.
        final List<SkuDetailsRow> rows = new ArrayList<>();

        // The one-time query starts only from the subscription query's completion callback, so the
        // two run one after the other. If either query fails, no rows are built and the error view
        // shows instead.
        querySkuType(rows, getSkuIds("subs"), "subs", new Runnable() {

            @Override
            public void run() {
                final List<String> skus = getSkuIds("inapp");
                querySkuType(rows, skus, "inapp", new Runnable(){
                    @Override
                    public void run() {
                        for (SkuDetailsRow row : rows) {
                            final SkuRowView rowView = new SkuRowView(ActivityAdFreeSkuList.this);
                            rowView.setLayoutParams(new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    getResources().getDimensionPixelSize(R.dimen.nuc_ad_free_sku_item_height)));
                            rowView.setOnClickListener(rowClickListener);
                            rowView.setSku(row);

                            // Only adfree_01, the single subscription id from getSkuIds, is marked
                            // as a subscription and preselected. If the store returns no details
                            // for it, no row is selected.
                            if (row.getSkuId().equals("adfree_01")) {
                                rowView.setSubscription(true);
                                rowView.setChecked(true);
                                selectedRow = rowView;
                            }

                            skuListLayout.addView(rowView);
                            skuRows.add(rowView);
                        }
                        // Shown once the rows are built, also when the store offers none.
                        stateView.setViewState(0);
                    }
                });
            }
        });

    }

    /**
     * Maps a billing SKU type to its fixed product ids: one id for subs, three for inapp, and null
     * for any other type, which querySkuType treats as nothing to query.
     */
    private List<String> getSkuIds(String BillingClientSkuType) {
        if (BillingClientSkuType.equals("subs")) {
            return Arrays.asList("adfree_01");
        } else if (BillingClientSkuType.equals("inapp")) {
            return Arrays.asList("adfree_11",
                    "adfree_12",
                    "adfree_13");
        }
        return null;
    }

    private void querySkuType(final List<SkuDetailsRow> skuDetailsRows, final List<String> skuIds,
                                final String BillingClientSkuType, final Runnable onDone) {
        // A null or empty id list skips the store call and moves straight to the next step, so the
        // chain still finishes.
        if (skuIds == null || skuIds.isEmpty()) {
            if (onDone != null) onDone.run();
            return;
        }

        billingHelper.querySkuDetailsAsync(BillingClientSkuType, skuIds, new SkuDetailsResponseListener(){
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetails) {
                // 0 is the billing library's OK response code. Any other code switches to the
                // error view and skips onDone, which stops the chain.
                if (responseCode != 0) {
                    Log.w("ADFreeSkuList", "Unsuccessful query for type: " + BillingClientSkuType +
                            ". Error code: " + responseCode);
                    stateView.setViewState(1);
                } else {
                    if (skuDetails != null && skuDetails.size() > 0) {
                        for (final SkuDetails details : skuDetails) {
                            Log.i("ADFreeSkuList", "Adding sku: " + details);
                            // Each row keeps the SKU type it was queried with, and the subscribe
                            // button later passes that type to the purchase flow.
                            final SkuDetailsRow row = new SkuDetailsRow(details, BillingClientSkuType);
                            skuDetailsRows.add(row);
                        }
                    }
                    if (onDone != null) {
                        onDone.run();
                    }
                }
            }
        });

    }

    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final SkuRowView targetRow = (SkuRowView) v;

            // Tapping the row that is already checked changes nothing.
            if (targetRow.isChecked()) return;

            // Checks only the tapped row, unchecks the rest, and makes the tapped row the one the
            // subscribe button buys.
            for (SkuRowView row : skuRows) {
                row.setChecked(row == targetRow);
                selectedRow = targetRow;
            }
        }
    };

}
