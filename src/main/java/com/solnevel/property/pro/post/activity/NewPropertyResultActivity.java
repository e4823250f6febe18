/*
 * Shows the outcome screen after a property listing is submitted and routes the user on from
 * there. start() puts the property type, status, limit flag and post flag into the intent and
 * slides the screen up from the bottom. onCreate reads them back and picks one of two layouts.
 * When the limit was reached, it shows the white listing button, the call button and three content
 * texts. Otherwise it shows only the blue listing button and picks the subtitle from isPost. Every
 * exit path except the call button opens the listings for the stored type and status. finish()
 * plays the reverse transition.
 */
package com.solnevel.property.pro.post.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.view.BaseActivity;
import com.solnevel.property.pro.R;

public class NewPropertyResultActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_RESULT_STATUS = "extra_result_status";
    private static final String EXTRA_RESULT_PROPERTY_TYPE  = "extra_result_property_type";
    private static final String EXTRA_RESULT_REACHED_LIMIT  = "extra_result_reached_limit";
    private static final String EXTRA_RESULT_IS_POST  = "extra_result_is_post";

    private TextView whiteListingButton;
    private TextView blueListingButton;
    private TextView callUsButton;
    private TextView contentTitle;
    private TextView contentOne;
    private TextView contentTwo;
    private TextView subtitle;
    private boolean isPost;

    private int propertyType;
    private int status;
    private boolean reachedLimit;

    /**
     * The context must be an Activity, because it is cast to Activity to apply the slide-in
     * transition; any other Context throws ClassCastException.
     */
    public static void start(Context context, int propertyType, int status,
                             boolean reachedLimit, boolean isPost) {
        Intent intent = new Intent(context, NewPropertyResultActivity.class);
        intent.putExtra(EXTRA_RESULT_PROPERTY_TYPE, propertyType);
        intent.putExtra(EXTRA_RESULT_STATUS, status);
        intent.putExtra(EXTRA_RESULT_REACHED_LIMIT, reachedLimit);
        intent.putExtra(EXTRA_RESULT_IS_POST, isPost);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.nb_slide_in_from_bottom, R.anim.nb_old_activity_scale_in_to_center);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_property_result);

        // If an extra is missing, the defaults are used: type 3, status 1, and false for both
        // flags.
        propertyType = getIntent().getIntExtra(EXTRA_RESULT_PROPERTY_TYPE, 3);
        reachedLimit = getIntent().getBooleanExtra(EXTRA_RESULT_REACHED_LIMIT, false);
        status = getIntent().getIntExtra(EXTRA_RESULT_STATUS, 1);
        isPost = getIntent().getBooleanExtra(EXTRA_RESULT_IS_POST, false);

        whiteListingButton = (TextView) findViewById(R.id.white_my_listing_btn);
        blueListingButton = (TextView) findViewById(R.id.blue_my_listing_btn);
        callUsButton = (TextView) findViewById(R.id.call_us_btn);
        contentTitle = (TextView) findViewById(R.id.result_content_title);
        contentOne = (TextView) findViewById(R.id.result_content_one);
        contentTwo = (TextView) findViewById(R.id.result_content_two);
        subtitle = (TextView) findViewById(R.id.result_subtitle);

        whiteListingButton.setOnClickListener(this);
        blueListingButton.setOnClickListener(this);
        callUsButton.setOnClickListener(this);
        findViewById(R.id.ic_close).setOnClickListener(this);

        // The two branches set the visibility of every toggled view explicitly, so the layout's
        // XML defaults never decide what is shown.
        if (reachedLimit) {
            whiteListingButton.setVisibility(View.VISIBLE);
            callUsButton.setVisibility(View.VISIBLE);
            blueListingButton.setVisibility(View.GONE);
            contentTitle.setVisibility(View.VISIBLE);
            contentOne.setVisibility(View.VISIBLE);
            contentTwo.setVisibility(View.VISIBLE);
            subtitle.setText(getString(R.string.label_result_subtitle_limit));
        } else {
            whiteListingButton.setVisibility(View.GONE);
            callUsButton.setVisibility(View.GONE);
            blueListingButton.setVisibility(View.VISIBLE);
            contentTitle.setVisibility(View.GONE);
            contentOne.setVisibility(View.GONE);
            contentTwo.setVisibility(View.GONE);

            // isPost only changes the subtitle in the branch where the limit was not reached; when
            // the limit was reached, the limit subtitle always wins.
            if (isPost) {
                subtitle.setText(getString(R.string.label_result_subtitle_put_up_us));
            } else {
                subtitle.setText(getString(R.string.label_result_subtitle_return_listing));
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set after super.finish() and mirrors the one in start(), so the screen
        // scales back and slides down.
        overridePendingTransition(R.anim.nb_new_activity_scale_out_from_center, R.anim.nb_slide_out_to_bottom);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_close:
            // The close icon falls through to the listing buttons, so closing also opens the
            // listings instead of only finishing.
            case R.id.white_my_listing_btn:
            case R.id.blue_my_listing_btn:
                // This CommonUtils is the property module's helper, not the imported base
                // CommonUtils used for the call below.
                com.solnevel.property.pro.main.helper.CommonUtils.openListings(this, propertyType, status);
                break;
            case R.id.call_us_btn:
                CommonUtils.confirmCall(this, getString(R.string.service_tel), "");
                break;
        }
    }
}
