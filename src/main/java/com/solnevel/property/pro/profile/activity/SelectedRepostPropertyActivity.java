/*
 * Hosts two tabs, rental and sale, over one repost schedule whose id arrives through the launch
 * intent that start builds. onCreate reads the id, closes the screen when the extra is missing,
 * and then wires the views, which opens the rental tab. Taps on the header buttons go through
 * onClick to selectTab. selectTab toggles the buttons' selected state and shows a fragment for
 * that tab, building it once and then reusing it.
 */
package com.solnevel.property.pro.profile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solnevel.property.pro.R;
import com.solnevel.property.pro.main.activity.BaseActivity;
import com.solnevel.property.pro.main.helper.CommonUtils;
import com.solnevel.property.pro.profile.fragment.RepostPropertyFragment;

public class SelectedRepostPropertyActivity extends BaseActivity implements
        View.OnClickListener {
    private TextView rentalButton;
    private TextView saleButton;

    private RepostPropertyFragment rentalFragment;
    private RepostPropertyFragment saleFragment;

    // 1 = rental tab, 2 = sale tab
    private int selectedTab;

    /**
     * Stays at the default 0 when the intent is null, so the -1 check in onCreate only fires for
     * an intent that lacks the extra.
     */
    private int repostScheduleId;

    public static void start(Context context, int repostScheduleId) {
        Intent intent = new Intent(context, SelectedRepostPropertyActivity.class);
        intent.putExtra("intent_key_repost_schedule_id", repostScheduleId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_repost_property);

        readScheduleId(getIntent());
        // finish() only schedules the close; it does not return, so initViews still runs below.
        if (repostScheduleId == -1){
            finish();
        }

        initViews();
    }

    private void readScheduleId(Intent intent){
        if (intent != null){
            repostScheduleId = intent.getIntExtra("intent_key_repost_schedule_id", -1);
        }
    }

    private void initViews() {
        rentalButton = (TextView) findViewById(R.id.btn_rental);
        saleButton = (TextView) findViewById(R.id.btn_sale);

        findViewById(R.id.iv_back).setOnClickListener(this);

        rentalButton.setOnClickListener(this);
        saleButton.setOnClickListener(this);

        CommonUtils.applyTransparentStatusBar(this, findViewById(R.id.fl_head));

        selectTab(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.btn_rental:
                selectTab(1);
                break;

            case R.id.btn_sale:
                selectTab(2);
                break;

            default:
                break;
        }
    }

    public void selectTab(int tab) {
        // Ignores taps on the tab that is already showing, so it neither rebuilds nor re-shows
        // that fragment.
        if (selectedTab == tab)
            return;

        selectedTab = tab;

        // Any value other than 1 or 2 is stored in selectedTab but changes neither the buttons nor
        // the fragment shown.
        if (selectedTab == 1) {
            rentalButton.setSelected(true);
            saleButton.setSelected(false);

            if (rentalFragment == null) {
                // Built once and kept in the field, so switching back shows the same instance with
                // its state; the tab number and schedule id are passed in.
                rentalFragment = RepostPropertyFragment.newInstance(1, repostScheduleId);
            }
            CommonUtils.showFragment(getSupportFragmentManager(), rentalFragment);
        } else if (selectedTab == 2) {
            saleButton.setSelected(true);
            rentalButton.setSelected(false);

            if (saleFragment == null) {
                saleFragment = RepostPropertyFragment.newInstance(2, repostScheduleId);
            }
            CommonUtils.showFragment(getSupportFragmentManager(), saleFragment);
        }
    }
}
