/*
 * Retries server verification for a store purchase whose first verification failed. The purchase
 * arrives as a serializable intent extra under the key that start writes and onCreate reads, so
 * both places must use the same string. Tapping the refresh view sends the purchase to the verify
 * endpoint on an IO thread and handles the reply on the main thread. On success the token is
 * consumed through the billing helper, the status goes out on the EventBus, the success screen
 * opens and this screen finishes.
 */
package com.solnevel.android.usercenter.adfree;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.solnevel.android.restfulapi.usercenter.api.UserCenterApiRx;
import com.solnevel.android.restfulapi.usercenter.model.AdFreePaymentStatus;
import com.solnevel.android.restfulapi.usercenter.model.AdFreePurchase;
import com.solnevel.android.usercenter.R;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.view.BaseActivity;

import java.util.List;
import org.greenrobot.eventbus.EventBus;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ActivityAdFreeRegister extends BaseActivity {

    private TextView refreshView;

    private AdFreeBillingHelper billingHelper;
    private AdFreePurchase adFreePurchase;

    /**
     * The SKU list and status screens call this when verification fails, passing the purchase they
     * built from the billing result.
     */
    public static void start(Context context, AdFreePurchase adFreePurchase) {
        final Intent intent = new Intent(context, ActivityAdFreeRegister.class);
        intent.putExtra("com.solnevel.android.usercenter.adfree.INTENT_EXTRA_PURCHASE", adFreePurchase);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nuc_activity_ad_free_register);

        // The helper is used here only for consumePurchase, and every callback is empty, so
        // nothing reacts to the result of the consume call.
        billingHelper = new AdFreeBillingHelper(this, new AdFreeBillingHelper.BillingCallback() {
            @Override
            public void onSetupFinished() {

            }

            @Override
            public void onPurchasesUpdated(int error, List<Purchase> purchases) {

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

        refreshView = (TextView)findViewById(R.id.nuc_tv_refresh);

        // The click handler reads this field when the view is tapped, not when the screen is
        // created.
        adFreePurchase = (AdFreePurchase)getIntent().getSerializableExtra("com.solnevel.android.usercenter.adfree.INTENT_EXTRA_PURCHASE");


        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading overlay goes up before the request, and both the success and the
                // error paths dismiss it.
                showTransparentLoading();

                final UserCenterApiRx apiService = ApiClient.create(UserCenterApiRx.class);
                apiService.verifyAdFreePayment(adFreePurchase)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<AdFreePaymentStatus>() {
                            @Override
                            public void call(AdFreePaymentStatus s) {
                                dismissLoadings();

                                billingHelper.consumePurchase(adFreePurchase.getToken());

                                EventBus.getDefault().post(s);
                                ActivitydAdFreePaymentSucc.start(ActivityAdFreeRegister.this, s);
                                // Finishing takes this retry page off the back stack, so leaving
                                // the success screen does not return here.
                                finish();
                            }

                        }, new Action1<Throwable>() {

                            @Override
                            public void call(Throwable throwable) {
                                // On failure only the overlay is dismissed and the screen stays
                                // open, so the user can tap refresh again with the same purchase.
                                dismissLoadings();
                            }
                        });
            }
        });
    }

}
