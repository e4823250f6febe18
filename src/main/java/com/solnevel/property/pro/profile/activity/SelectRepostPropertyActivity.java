/*
 * Lets the user pick rental and sale listings for a schedule on two tabs. Each tab is a fragment
 * created the first time it is opened, seeded from the schedule's matching selector. The fragments
 * report selection counts as EventBus events, received while the activity is registered between
 * onCreate and onDestroy. Confirming writes each created fragment's selector and the summed count
 * into the schedule and returns it as the result; a tab that was never opened keeps the selector
 * it arrived with.
 */
package com.solnevel.property.pro.profile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnevel.property.pro.R;
import com.solnevel.property.pro.main.activity.BaseActivity;
import com.solnevel.property.pro.main.helper.CommonUtils;
import com.solnevel.property.pro.profile.fragment.RepostPropertyFragment;
import com.solnevel.property.pro.profile.model.EventUpdateSelectCount;
import com.solnevel.property.pro.profile.model.RepostSchedule;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectRepostPropertyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used both for the schedule passed in and for the one returned, and also read by
     * CreateScheduleActivity for its own save result.
     */
    protected static final String INTENT_KEY_REPOST_SCHEDULE = "intent_key_repost_schedule";

    public static void start(Activity context, RepostSchedule repostSchedule, int requestCode) {
        Intent intent = new Intent(context, SelectRepostPropertyActivity.class);
        intent.putExtra(INTENT_KEY_REPOST_SCHEDULE, repostSchedule);
        context.startActivityForResult(intent, requestCode);
    }

    private LinearLayout rentalLayout;
    private LinearLayout saleLayout;
    private TextView rentalButton;
    private TextView saleButton;

    private TextView rentalCountText;
    private TextView saleCountText;

    /**
     * Starts at 0, so the first selectTab(1) call is not skipped; 1 is the rental tab and 2 the
     * sale tab.
     */
    private int currentTab;

    private int rentalCount;
    private int saleCount;
    /**
     * The listing count the schedule arrived with. It is used on the first count event to infer
     * the other tab's count, then overwritten on confirm.
     */
    private int totalCount;

    private RepostPropertyFragment rentalFragment;
    private RepostPropertyFragment saleFragment;

    private RepostSchedule schedule;

    /**
     * True until the first count event has been handled.
     */
    private boolean firstUpdate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_repost_property);

        readSchedule(getIntent());

        // Registered before the first fragment is shown, so its count events are received.
        EventBus.getDefault().register(this);

        bindViews();

        initSelection();
    }

    private void readSchedule(Intent intent) {
        if (intent != null) {
            schedule = (RepostSchedule) intent.getSerializableExtra(INTENT_KEY_REPOST_SCHEDULE);
        }
    }

    private void bindViews() {
        rentalLayout = (LinearLayout) findViewById(R.id.ll_rental);
        saleLayout = (LinearLayout) findViewById(R.id.ll_sale);
        rentalButton = (TextView) findViewById(R.id.btn_rental);
        saleButton = (TextView) findViewById(R.id.btn_sale);
        rentalCountText = (TextView) findViewById(R.id.tv_select_rental_count);
        saleCountText = (TextView) findViewById(R.id.tv_select_sale_count);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_affirm).setOnClickListener(this);
        rentalButton.setOnClickListener(this);
        saleButton.setOnClickListener(this);
    }

    /**
     * Both labels show 0 until the fragments report their counts; the rental tab opens first.
     */
    private void initSelection() {
        if (schedule != null) {
            totalCount = schedule.getListingCount() != null ? schedule.getListingCount() : 0;
        }

        rentalCountText.setText(getString(R.string.label_rental_select_count, 0));
        saleCountText.setText(getString(R.string.label_sale_select_count, 0));

        selectTab(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;

            case R.id.btn_affirm:
                confirmSelection();
                break;

            case R.id.btn_rental:
                selectTab(1);
                break;

            case R.id.btn_sale:
                selectTab(2);
                break;
        }
    }

    /**
     * Re-selecting the current tab does nothing. Each fragment is created once and reused, so its
     * selection survives switching tabs. A schedule without an id is passed to the fragment as -1.
     */
    public void selectTab(int tab) {
        if (currentTab == tab) {
            // Nothing to do
            return;
        }

        currentTab = tab;

        if (currentTab == 1) { // rental
            rentalLayout.setSelected(true);
            rentalButton.setSelected(true);
            saleLayout.setSelected(false);
            saleButton.setSelected(false);

            if (rentalFragment == null) {
                rentalFragment = RepostPropertyFragment.newInstanceWithSelector(1,
                        schedule.getId() != null ? schedule.getId() : -1,
                        schedule.getRentalIdSelector());
            }

            CommonUtils.showFragment(getSupportFragmentManager(), rentalFragment);
        } else if (currentTab == 2) { // sale
            saleLayout.setSelected(true);
            saleButton.setSelected(true);
            rentalLayout.setSelected(false);
            rentalButton.setSelected(false);

            if (saleFragment == null) {
                saleFragment = RepostPropertyFragment.newInstanceWithSelector(2,
                        schedule.getId() != null ? schedule.getId() : -1,
                        schedule.getSaleIdSelector());
            }

            CommonUtils.showFragment(getSupportFragmentManager(), saleFragment);
        }

    }

    /**
     * Only fragments that were created overwrite their selector, so an unopened tab keeps the ids
     * loaded by CreateScheduleActivity.
     */
    public void confirmSelection() {
        Intent intent = new Intent();

        if (saleFragment != null) {
            schedule.setSaleIdSelector(saleFragment.buildSelector());
        }

        if (rentalFragment != null) {
            schedule.setRentalIdSelector(rentalFragment.buildSelector());
        }

        // The total is the last known rental count plus sale count, including a count inferred on
        // the first event.
        totalCount = rentalCount + saleCount;

        schedule.setListingCount(totalCount);
        intent.putExtra(INTENT_KEY_REPOST_SCHEDULE, schedule);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * On the first event, while the arriving total is non-zero, the other tab's count is derived
     * from it: a total of 5 and a rental event of 2 give a sale count of 3. After that, each event
     * updates only its own tab's count and label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateSelectCount(EventUpdateSelectCount eventUpdateSelectCount) {
        if (eventUpdateSelectCount.getPropertyType() == 1) { // rental type
            rentalCount = eventUpdateSelectCount.getSelectCount();

            if (firstUpdate && totalCount != 0) {
                saleCount = totalCount - rentalCount;

                saleCountText.setText(getString(R.string.label_sale_select_count, saleCount));
            }

            firstUpdate = false;

            rentalCountText.setText(getString(R.string.label_rental_select_count, rentalCount));
        } else if (eventUpdateSelectCount.getPropertyType() == 2) { // sale type
            saleCount = eventUpdateSelectCount.getSelectCount();

            if (firstUpdate && totalCount != 0) {
                rentalCount = totalCount - saleCount;

                rentalCountText.setText(getString(R.string.label_rental_select_count, rentalCount));
            }

            firstUpdate = false;

            saleCountText.setText(getString(R.string.label_sale_select_count, saleCount));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration in onCreate, so no events arrive after the
        // activity is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
