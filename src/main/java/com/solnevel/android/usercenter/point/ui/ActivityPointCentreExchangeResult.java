/*
 * Shows the outcome of a points or gift-card redemption: either a success screen with a link to
 * the exchange history, or a failure screen. Callers open it through start, which packs the result
 * flag, the product and the gift-card flag into the intent. onCreate reads these back, switches
 * icons, texts and button visibility, and records a screen event. Both buttons open another screen
 * and then finish this one. The gift-card flag decides where the back button leads.
 */
package com.solnevel.android.usercenter.point.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevel.android.restfulapi.usercenter.point.model.Product;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.view.SolnevelToolbar;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.utils.DeepLinkNavigator;
import com.solnevel.living.base.view.BaseActivity;

public class ActivityPointCentreExchangeResult extends BaseActivity implements View.OnClickListener {

    TextView title;
    TextView description;
    TextView myExchangeButton;
    ImageView successIcon;
    ImageView failedIcon;
    TextView backButton;
    SolnevelToolbar toolbar;
    private boolean giftCard;
    private Product product;

    /**
     * The product and gift-card keys are the same literal strings that
     * ActivityPointCentreOrder.start uses, so both screens read and write these extras under one
     * name.
     */
    public static void start(Context context, boolean exchangeResult, Product product, boolean isGiftCard) {
        Intent intent = new Intent(context, ActivityPointCentreExchangeResult.class);
        intent.putExtra(INTENT_EXCHANGE_RESULT, exchangeResult);
        intent.putExtra("ActivityPointCentreProductDetails.INTENT_POINT_CENTER_PRODUCT", product);
        intent.putExtra("ActivityPointCentreProductDetails.INTENT_POINT_CENTER_GIFT_CARD", isGiftCard);
        context.startActivity(intent);
    }

    /**
     * Key for the success flag; start writes it and onCreate reads it.
     */
    private static final String INTENT_EXCHANGE_RESULT = "ActivityPointCentreExchangeResult.INTENT_EXCHANGE_RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuc_pc_activity_point_centre_exchange_result);

        toolbar = (SolnevelToolbar) findViewById(R.id.solnevel_tool_bar);
        title = (TextView) findViewById(R.id.tv_title);
        description = (TextView) findViewById(R.id.tv_desc);
        myExchangeButton = (TextView) findViewById(R.id.tv_my_exchange);
        successIcon = (ImageView) findViewById(R.id.iv_success);
        failedIcon = (ImageView) findViewById(R.id.iv_failed);
        backButton = (TextView) findViewById(R.id.tv_back);

        findViewById(R.id.tv_my_exchange).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);

        // A missing flag defaults to false, so an intent built without start shows the failure
        // screen.
        boolean exchangeResult = getIntent().getBooleanExtra(INTENT_EXCHANGE_RESULT, false);
        giftCard = getIntent().getBooleanExtra("ActivityPointCentreProductDetails.INTENT_POINT_CENTER_GIFT_CARD", false);
        // The product stays null when the extra is absent; the order screen's failure paths pass
        // null here.
        if(getIntent().getSerializableExtra("ActivityPointCentreProductDetails.INTENT_POINT_CENTER_PRODUCT") != null) {
            product = (Product) getIntent().getSerializableExtra("ActivityPointCentreProductDetails.INTENT_POINT_CENTER_PRODUCT");
        }

        if (exchangeResult) {
            successIcon.setVisibility(View.VISIBLE);
            failedIcon.setVisibility(View.GONE);

            title.setText(getString(R.string.nuc_pc_congratulations));
            description.setText(getString(R.string.nuc_pc_congratulations_text));
            myExchangeButton.setVisibility(View.VISIBLE);

            // Only the success branch relabels the back button; on failure it keeps the label set
            // in the layout.
            if(giftCard) {
                backButton.setText(getResources().getString(R.string.nuc_pc_back_red_packet));
            } else {
                backButton.setText(getResources().getString(R.string.nuc_pc_back));
            }
            AnalyticsTracker.trackScreen(this, "PointsCentreRedeemSuccess");
        } else {
            failedIcon.setVisibility(View.VISIBLE);
            successIcon.setVisibility(View.GONE);

            title.setText(getString(R.string.nuc_pc_exchange_failed_title));
            description.setText(getString(R.string.nuc_pc_exchange_failed_text));
            // Hiding the history button on failure means the tv_my_exchange branch of onClick can
            // only run from a success screen.
            myExchangeButton.setVisibility(View.GONE);

            AnalyticsTracker.trackScreen(this, "PointsCentreRedeemFailed");
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_my_exchange) {
            openExchangeHistory();
        } else if (view.getId() == R.id.tv_back) {
            leaveResult();
        }
    }

    public void openExchangeHistory() {
        ActivityPointCentreExchangeHistory.start(this);
        finish();
    }

    /**
     * Gift-card redemptions return to the red packet home; points redemptions restart the points
     * centre with clear-top, passing true. Either way this screen finishes, so it is not left on
     * the stack.
     */
    public void leaveResult() {
        if(giftCard) {
            DeepLinkNavigator.openRedPacketHome(this);
        } else {
            ActivityPointCentre.startClearTop(this, true);
        }
        finish();
    }
}
