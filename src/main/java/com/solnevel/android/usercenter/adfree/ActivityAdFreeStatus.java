/*
 * Shows the user's current ad-free plan and lets them renew a one-time plan or open cancellation
 * help for an auto-renewing one. The payment status arrives as an intent extra. start refuses to
 * open the screen without a product id and a positive expire time, so onCreate can rely on both. A
 * renewal runs through the billing helper, and the resulting purchase is verified with the server
 * the same way as on the product list screen. The flow ends on the success screen or on the retry
 * screen.
 */
package com.solnevel.android.usercenter.adfree;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.solnevel.android.restfulapi.usercenter.api.UserCenterApiRx;
import com.solnevel.android.restfulapi.usercenter.model.AdFreePaymentStatus;
import com.solnevel.android.restfulapi.usercenter.model.AdFreePurchase;
import com.solnevel.android.usercenter.R;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.DateFormatter;
import com.solnevel.living.base.view.ActivityWebView;
import com.solnevel.living.base.view.BaseActivity;
import com.solnevel.living.session.UserProfileManager;

import java.util.List;
import org.greenrobot.eventbus.EventBus;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ActivityAdFreeStatus extends BaseActivity {

    private TextView userNameView;
    private TextView expiredTimeView;
    private TextView cancelView;
    private TextView renewView;

    private AdFreeBillingHelper billingHelper;

    private AdFreePaymentStatus paymentStatus;

    public static void start(Context context, AdFreePaymentStatus paymentStatus) {
        // For example, a status with a product id but an expire time of 0 returns here, and no
        // screen opens.
        if (TextUtils.isEmpty(paymentStatus.getProductId()) || paymentStatus.getExpireTime() <= 0) return;

        final Intent intent = new Intent(context, ActivityAdFreeStatus.class);
        intent.putExtra("com.solnevel.android.usercenter.INTENT_EXTRA_AD_FREE_PAYMENT_STATUS", paymentStatus);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nuc_activity_ad_free_status);

        userNameView = (TextView)findViewById(R.id.nuc_tv_user_name);
        expiredTimeView = (TextView)findViewById(R.id.nuc_tv_expired_time);
        cancelView = (TextView)findViewById(R.id.nuc_tv_cancel_subscription);
        renewView = (TextView)findViewById(R.id.nuc_tv_renew);

        // Only onPurchasesUpdated has a body; the setup, error, consume and query callbacks are
        // empty, so a failed purchase shows nothing on this screen.
        billingHelper = new AdFreeBillingHelper(this, new AdFreeBillingHelper.BillingCallback() {
            @Override
            public void onSetupFinished() {

            }

            @Override
            public void onPurchasesUpdated(int error, List<Purchase> purchases) {
                // Only the first purchase is verified. A nonzero error or an empty list is
                // ignored.
                if (error == 0 && !purchases.isEmpty()) {
                    showTransparentLoading();

                    final Purchase billingPurchase = purchases.get(0);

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
                                        // Auto-renew purchases go to the local subscription record
                                        // instead of being consumed.
                                        AdFreeSubscriptionManager.getInstance().addPurchase(billingPurchase);
                                    } else {
                                        // One-time products are consumed so the same product can
                                        // be bought again at the next renewal.
                                        billingHelper.consumePurchase(billingPurchase.getPurchaseToken());
                                    }

                                    // Delivers the verified status to any EventBus subscribers
                                    // before this screen closes.
                                    EventBus.getDefault().post(s);
                                    ActivitydAdFreePaymentSucc.start(ActivityAdFreeStatus.this, s);
                                    finish();
                                }

                            }, new Action1<Throwable>() {

                                @Override
                                public void call(Throwable throwable) {
                                    dismissLoadings();

                                    // When verification fails, the purchase goes to the retry
                                    // screen and this screen closes.
                                    ActivityAdFreeRegister.start(ActivityAdFreeStatus.this, purchase);
                                    finish();
                                }
                            });
                }
            }

            @Override
            public void onPurchaseError(int error) {

            }

            @Override
            public void onConsumed(String purchaseToken, int error) {

            }

            @Override
            public void onQueryPurchases(int errorCode, List<Purchase> purchases) {

            }
        });

        paymentStatus = (AdFreePaymentStatus)getIntent().getSerializableExtra("com.solnevel.android.usercenter.INTENT_EXTRA_AD_FREE_PAYMENT_STATUS");

        // Only one of the two actions is ever shown: an auto-renew product shows cancel, and any
        // other product shows renew.
        cancelView.setVisibility(AutoRenewUtils.isAutoRenew(paymentStatus.getProductId()) ?
                View.VISIBLE :
                View.GONE);
        renewView.setVisibility(!AutoRenewUtils.isAutoRenew(paymentStatus.getProductId()) ?
                View.VISIBLE :
                View.GONE);

        // The name comes from the session profile, not from the payment status.
        userNameView.setText(UserProfileManager.getInstance().getProfile().getName());
        // Auto-renew plans show a fixed label in place of a date. Other plans show the expire time
        // formatted as month/day/year.
        expiredTimeView.setText(
                AutoRenewUtils.isAutoRenew(paymentStatus.getProductId()) ?
                        getString(R.string.nuc_ad_free_auto_subscription):
                        getString(R.string.nuc_ad_free_expire_on,
                                DateFormatter.formatDate(paymentStatus.getExpireTime(), "MM/dd/yyyy")));
        
        renewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renewal always buys the current product id with the inapp type, which matches
                // the one-time products this view is shown for.
                billingHelper.launchPurchaseFlow(paymentStatus.getProductId(), "inapp");
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancellation is handled through the store, so this opens its help page in the
                // in-app web view.
                ActivityWebView.start(ActivityAdFreeStatus.this,
                        "https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform=Android",
                        null);
            }
        });
    }

}
