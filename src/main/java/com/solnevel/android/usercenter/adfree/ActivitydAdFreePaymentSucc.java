/*
 * Confirms a verified ad-free payment by showing either an auto-renew label or the plan's expiry
 * date, and offers a way back to the main screen. start returns without opening anything when the
 * status has no product id or a non-positive expire time, so a caller that finishes right after
 * calling it can leave the user on neither screen.
 */
package com.solnevel.android.usercenter.adfree;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solnevel.android.restfulapi.usercenter.model.AdFreePaymentStatus;
import com.solnevel.android.usercenter.R;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.utils.DateFormatter;
import com.solnevel.living.base.view.BaseActivity;

public class ActivitydAdFreePaymentSucc extends BaseActivity {

    private TextView expiredTimeView;
    private TextView backToHomeView;

    public static void start(Context context, AdFreePaymentStatus paymentStatus) {
        if (TextUtils.isEmpty(paymentStatus.getProductId()) || paymentStatus.getExpireTime() <= 0) return;

        final Intent intent = new Intent(context, ActivitydAdFreePaymentSucc.class);
        intent.putExtra("com.solnevel.android.usercenter.INTENT_EXTRA_AD_FREE_PAYMENT_STATUS", paymentStatus);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nuc_activity_ad_free_payment_succ);

        expiredTimeView = (TextView)findViewById(R.id.nuc_tv_expired_time);
        backToHomeView = (TextView)findViewById(R.id.nuc_tv_back_to_home);

        // The extra holds a product id and a positive expire time, because start checks both
        // before writing it.
        AdFreePaymentStatus paymentStatus = (AdFreePaymentStatus)getIntent().getSerializableExtra("com.solnevel.android.usercenter.INTENT_EXTRA_AD_FREE_PAYMENT_STATUS");

        // Auto-renew products get a fixed label, and all others get the expire time formatted as
        // month/day/year.
        expiredTimeView.setText(
                AutoRenewUtils.isAutoRenew(paymentStatus.getProductId()) ?
                        getString(R.string.nuc_ad_free_auto_subscription):
                        getString(R.string.nuc_ad_free_expire_on,
                                DateFormatter.formatDate(paymentStatus.getExpireTime(), "MM/dd/yyyy")));
        
        backToHomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the main screen at tab 4 instead of just finishing this screen.
                CommonUtils.openMainTab(ActivitydAdFreePaymentSucc.this, 4);
            }
        });
    }

}
