/*
 * Shows a list of weekdays through WeekdayAdapter, checked according to the list passed in, and
 * returns the checked days as the result. Every change the adapter reports re-runs the check that
 * enables the Done button only when at least one day is checked. Cancel closes without a result.
 */
package com.solnevel.property.pro.profile.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solnevel.property.pro.R;
import com.solnevel.property.pro.main.activity.BaseActivity;
import com.solnevel.property.pro.profile.adapter.WeekdayAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectWeekdayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The same key carries the starting selection in and the final selection out.
     */
    protected static final String INTENT_KEY_SELECTED_WEEKDAYS = "intent_key_selected_weekdays";

    public static void start(Activity context, ArrayList<Integer> selectedWeekdays, int requestCode) {
        Intent intent = new Intent(context, SelectWeekdayActivity.class);
        intent.putExtra(INTENT_KEY_SELECTED_WEEKDAYS, selectedWeekdays);
        context.startActivityForResult(intent, requestCode);
    }

    RecyclerView weekdayList;

    TextView doneButton;

    private List<Integer> selectedWeekdays;

    private WeekdayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_weekday);
        weekdayList = (RecyclerView) findViewById(R.id.rv_weekday);
        doneButton = (TextView) findViewById(R.id.btn_done);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);

        // Read before setupList and setupAdapter, since both use selectedWeekdays to set the
        // initial Done state and the checked rows.
        readSelectedWeekdays(getIntent());

        setupList();

        setupAdapter();
    }

    private void readSelectedWeekdays(Intent intent) {
        if (intent != null) {
            selectedWeekdays = intent.getIntegerArrayListExtra(INTENT_KEY_SELECTED_WEEKDAYS);
        }
    }

    private void setupList() {
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.nr_divider_normal));
        weekdayList.addItemDecoration(itemDecoration);

        weekdayList.setLayoutManager(new LinearLayoutManager(this));

        updateDoneButton(selectedWeekdays);
    }

    /**
     * A null or empty list disables Done and gives it a pale tint, so an empty week cannot be
     * confirmed from the button.
     */
    private void updateDoneButton(List<Integer> checkedWeekdays) {
        if (checkedWeekdays != null && checkedWeekdays.size() > 0) {
            doneButton.setEnabled(true);
            doneButton.setTextColor(ContextCompat.getColor(this, R.color.nr_blue_primary));
        } else {
            doneButton.setEnabled(false);
            doneButton.setTextColor(Color.parseColor("#D9EBFD"));
        }
    }

    private void setupAdapter() {
        adapter = new WeekdayAdapter();
        adapter.setCheckedWeekdays(selectedWeekdays);
        adapter.setListener(new WeekdayAdapter.OnWeekdaysChangedListener() {
            @Override
            public void onCheckedWeekdaysChanged(List<Integer> checkedWeekdays) {
                updateDoneButton(checkedWeekdays);
            }
        });
        weekdayList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;

            case R.id.btn_done:
                saveSelection();
                break;
        }
    }

    /**
     * Returns the adapter's checked list. When that list is null no extra is added, and the
     * caller's getIntegerArrayListExtra then yields null.
     */
    private void saveSelection() {
        selectedWeekdays = adapter.getCheckedWeekdays();

        Intent intent = new Intent();
        if (selectedWeekdays != null) {
            // The cast is needed because putExtra takes an ArrayList for integer lists.
            intent.putExtra(INTENT_KEY_SELECTED_WEEKDAYS, (ArrayList<Integer>) selectedWeekdays);
        }
        setResult(RESULT_OK, intent);
        finish();
    }
}
