/*
 * Builds or edits a repost schedule on one screen and sends it to the server in two steps: check
 * first, then save. The fields startTime, endTime, weekdays and times hold what the user edits.
 * Each refresh method copies one of them into the shared RepostSchedule and redraws its views, so
 * the object sent to the server matches the screen. Listings and weekdays are chosen in child
 * activities started for a result, and onActivityResult folds their answers back in. Saving always
 * calls checkReposts first. Only status 1 or 3, once the user confirms the dialog, leads to
 * saveSchedule, which patches or posts the schedule and hands the saved one back to the caller.
 */
package com.solnevel.property.pro.profile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.home.activity.BuyPostTopActivity;
import com.solnevel.property.pro.main.activity.BaseActivity;
import com.solnevel.property.pro.main.helper.WeekdayHelper;
import com.solnevel.property.pro.profile.api.ProfileApi;
import com.solnevel.property.pro.profile.model.RepostPreviewResult;
import com.solnevel.property.pro.profile.model.RepostSchedule;
import com.solnevel.property.pro.profile.model.RepostScheduleDetails;
import com.solnevel.property.pro.profile.model.RepostScheduleSelector;
import com.solnevel.property.pro.profile.view.RepostScheduleTimeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements OnClickListener so a single switch in onClick serves every row and button wired in
 * bindViews.
 */
public class CreateScheduleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * When this extra is absent, readScheduleId falls back to -1, which means create mode.
     */
    private static final String INTENT_KEY_SCHEDULE_ID = "intent_key_schedule_id";

    /**
     * The two request codes tell onActivityResult which child screen is answering.
     */
    private static final int REQUEST_KEY_SELECT_WEEKDAY = 2;

    private static final int REQUEST_KEY_SELECT_PROPERTY = 3;

    private LinearLayout parentLayout;

    private TextView listingCountText;

    private TextView startDateText;

    private TextView endDateText;

    private LinearLayout repeatContainer;

    private TextView weekDayText;

    private TextView addAnotherTimeText;

    /**
     * -1 marks a new schedule; any other value makes initData load the stored details from the
     * server.
     */
    private int scheduleId = -1;

    /**
     * Day numbers 1 to 7, all seven by default; a list of exactly seven is shown as "everyday".
     * The list is passed to the schedule by reference and replaced whole by the weekday picker.
     */
    private List<Integer> weekdays = new ArrayList<>();
    /**
     * Repost times as "HH:mm" strings. Row i of repeatContainer edits times.get(i), and the add
     * button is hidden once there are six entries.
     */
    private List<String> times = new ArrayList<>();

    /**
     * Formats dates for display in the default locale and time zone, and also serves to cut a
     * timestamp down to midnight for minTime.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    /**
     * startTime and endTime are epoch milliseconds that still carry a time of day.
     */
    private long startTime;
    private long endTime;
    /**
     * Midnight of the current day. It is the lowest date the picker allows and the lower bound
     * that submit checks the end date against.
     */
    private long minTime;

    /**
     * The object that is checked and saved. onActivityResult replaces it with the copy returned by
     * the listing picker.
     */
    private RepostSchedule schedule = new RepostSchedule();

    /**
     * Set when the user accepts the buy dialog. A successful save then opens the purchase screen,
     * and a failed save clears it.
     */
    private boolean buyNowPending = false;

    /**
     * Opens the screen in edit mode for the given server id; the caller receives the saved
     * schedule in onActivityResult.
     */
    public static void startEdit(Activity context, int scheduleId, int requestCode) {
        Intent intent = new Intent(context, CreateScheduleActivity.class);
        intent.putExtra(INTENT_KEY_SCHEDULE_ID, scheduleId);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the screen in create mode with no id extra.
     */
    public static void startCreate(Activity context, int requestCode) {
        Intent intent = new Intent(context, CreateScheduleActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_schedule);

        // The id is read and the views bound before initData, because initData branches on
        // scheduleId and applyDetails writes into the views.
        readScheduleId(getIntent());
        bindViews();

        initData();
    }

    private void readScheduleId(Intent intent) {
        if (intent != null) {
            scheduleId = intent.getIntExtra(INTENT_KEY_SCHEDULE_ID, -1);
        }
    }

    private void bindViews() {
        parentLayout = (LinearLayout) findViewById(R.id.parent);
        listingCountText = (TextView) findViewById(R.id.tv_listing_count);
        startDateText = (TextView) findViewById(R.id.tv_start_date);
        endDateText = (TextView) findViewById(R.id.tv_end_date);
        repeatContainer = (LinearLayout) findViewById(R.id.ll_repeat);
        weekDayText = (TextView) findViewById(R.id.tv_week_day);
        addAnotherTimeText = (TextView) findViewById(R.id.tv_add_another_time);
        findViewById(R.id.ll_work_date).setOnClickListener(this);
        findViewById(R.id.ll_all_listings).setOnClickListener(this);
        findViewById(R.id.ll_start_date).setOnClickListener(this);
        findViewById(R.id.ll_end_date).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        addAnotherTimeText.setOnClickListener(this);
    }

    /**
     * Sets the defaults: start now, end one calendar month later, one random time and all
     * weekdays. It then either loads the stored schedule or applies the defaults straight away.
     */
    private void initData() {
        Calendar calendar = Calendar.getInstance();

        try {
            // Formatting and then parsing drops the time of day, so 14:35 on 3 March becomes 3
            // March 00:00 in local time.
            minTime = dateFormat.parse(dateFormat.format(calendar.getTime())).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        startTime = calendar.getTimeInMillis();

        // Calendar is lenient by default, so December plus one rolls into January of the next
        // year. On 31 January the target day 31 February overflows into early March.
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);

        endTime = calendar.getTimeInMillis();

        times.add(randomTimeString());

        for (int i = 0; i < 7; i++) {
            weekdays.add(i + 1);
        }

        // Both paths end in applyDetails, so the same refresh steps run in edit and create mode.
        if (scheduleId != -1) {
            loadScheduleDetails();
        } else {
            applyDetails(null);
        }
    }

    /**
     * Picks an hour from 7 to 20 and a minute from 0 to 58, zero-padded to two digits each; hour 7
     * and minute 5 give "07:05".
     */
    private String randomTimeString() {
        Random random = new Random();
        int hour = random.nextInt(14) + 7;
        int minute = random.nextInt(59);

        String hourString = hour <= 9 ? "0" + hour : hour + "";
        String minuteString = minute <= 9 ? "0" + minute : minute + "";

        return hourString + ":" + minuteString;
    }

    /**
     * Shows a blocking loader while the stored schedule is fetched on the io scheduler and
     * delivered on the main thread. Any failure shows a network toast and closes the screen, so a
     * half-filled edit form is never left open.
     */
    private void loadScheduleDetails() {
        showLoading(false, null);

        unSubscribeOnDestroy(ApiClient.create(ProfileApi.class)
                .getRepostDetails(scheduleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RepostScheduleDetails>() {
                    @Override
                    public void call(RepostScheduleDetails details) {
                        hideLoading(null);
                        if (details != null) {
                            applyDetails(details);
                        } else {
                            // RxJava's safe subscriber routes an exception thrown in the success
                            // action to the error action, so a null body ends in the same toast
                            // and finish.
                            throw new RuntimeException("The date is invalid !");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();

                        hideLoading(null);

                        com.solnevel.property.pro.main.helper.CommonUtils.showToast(CreateScheduleActivity.this, getString(R.string.msg_network_error));

                        finish();
                    }
                }));
    }

    /**
     * With null details the defaults set in initData stay. Otherwise the server's values override
     * them: start and end only when present, weekdays always (even null), and the times only when
     * the list is non-empty. After that, all three refresh methods sync the schedule with the
     * fields.
     */
    private void applyDetails(RepostScheduleDetails details) {
        if (details != null) {
            schedule.setId(details.getId());

            if (details.getStartTime() != null) {
                startTime = details.getStartTime();
            }

            if (details.getEndTime() != null) {
                endTime = details.getEndTime();
            }

            weekdays = details.getDayOfWeeks();

            // Sums the two id lists; 2 rental ids and 3 sale ids give a count of 5.
            int listingCount = 0;
            if (details.getRentalIds() != null) {
                listingCount += details.getRentalIds().size();
            }
            if (details.getSaleIds() != null) {
                listingCount += details.getSaleIds().size();
            }

            // With zero listings the count is left unset on the schedule, so submit blocks saving
            // until listings are picked.
            if (listingCount != 0) {
                schedule.setListingCount(listingCount);

                listingCountText.setText(String.valueOf(listingCount));

                // The selectors built from the server id lists are what the listing picker's
                // fragments start from.
                schedule.setSaleIdSelector(new RepostScheduleSelector(details.getSaleIds()));
                schedule.setRentalIdSelector(new RepostScheduleSelector(details.getRentalIds()));
            }

            if (details.getRepostTimes() != null && details.getRepostTimes().size() > 0) {
                times = details.getRepostTimes();
            }
        }

        refreshDates();
        refreshWeekdays();
        refreshTimes();
    }

    /**
     * Called after every date change, so the labels and the schedule never disagree about the
     * range.
     */
    private void refreshDates() {
        startDateText.setText(dateFormat.format(new Date(startTime)));
        endDateText.setText(dateFormat.format(new Date(endTime)));

        schedule.setStartTime(startTime);
        schedule.setEndTime(endTime);
    }

    /**
     * The weekday list is stored on the schedule by reference, so the schedule and this field stay
     * the same list until one of them is replaced.
     */
    private void refreshWeekdays() {
        if (weekdays != null && weekdays.size() == 7) {
            weekDayText.setText(R.string.label_everyday);
        } else {
            weekDayText.setText(WeekdayHelper.formatDays(weekdays));
        }

        schedule.setDayOfWeeks(weekdays);
    }

    /**
     * Rebuilds every time row from scratch. Each row is tagged with its index, which
     * showTimePicker uses to write an edited time back into times. Only the last row gets rounded
     * bottom corners.
     */
    private void refreshTimes() {
        repeatContainer.removeAllViews();

        for (int i = 0; i < times.size(); i++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            final RepostScheduleTimeView timeView = new RepostScheduleTimeView(this);

            if (i == 0) {
                // The first row cannot be swiped away, so at least one repost time always remains.
                timeView.disableSwipe();
            }

            timeView.setTime(times.get(i));
            timeView.setTag(i);
            timeView.setMyOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimePicker(timeView);
                }
            });

            // The index is captured per row. After a delete, the full rebuild re-tags the
            // remaining rows so that tags and list positions line up again.
            final int position = i;
            timeView.setOnDeleteListener(new RepostScheduleTimeView.OnDeleteListener() {
                @Override
                public void onDelete() {
                    times.remove(position);
                    refreshTimes();
                }
            });

            if (i == times.size() - 1) {
                timeView.setBackgroundResource(R.drawable.selector_item_bottom_corners_white);
            } else {
                timeView.setBackgroundResource(R.drawable.selector_item_white);
            }

            repeatContainer.addView(timeView, layoutParams);
        }

        // Caps the list at six times by hiding the add button; deleting a row below six shows it
        // again.
        if (times.size() >= 6) { // hide "Add another time"
            addAnotherTimeText.setVisibility(View.GONE);
        } else {
            addAnotherTimeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;

            case R.id.btn_save:
                submit();
                break;

            case R.id.ll_all_listings:
                AnalyticsTracker.trackClick("AutoRepostCreate-Select Listing");
                // Passes the current schedule to the listing picker; the schedule it returns
                // replaces this one in onActivityResult.
                SelectRepostPropertyActivity.start(this, schedule, REQUEST_KEY_SELECT_PROPERTY);
                break;

            case R.id.ll_end_date:
                showDatePicker(false);
                break;

            case R.id.ll_start_date:
                showDatePicker(true);
                break;

            case R.id.ll_work_date:
                // The cast lets the list go into an Intent extra, which needs an ArrayList.
                SelectWeekdayActivity.start(this, (ArrayList<Integer>) weekdays, REQUEST_KEY_SELECT_WEEKDAY);
                break;

            case R.id.tv_add_another_time:
                // The new row copies the last time, so ["09:15"] becomes ["09:15", "09:15"].
                // submit rejects that duplicate until one of the two is changed.
                times.add(times.get(times.size() - 1));
                refreshTimes();
                break;
        }
    }

    /**
     * Runs the local checks in order: listings chosen, end date not before today, end not before
     * start, no repeated time. The first check that fails shows a snackbar and stops. Only when
     * all pass is the server asked to preview the schedule.
     */
    private void submit() {
        if (schedule.getListingCount() == null || schedule.getListingCount() == 0) {
            CommonUtils.showSnackbar(this, parentLayout, R.drawable.nb_warning_toast,
                    getString(R.string.msg_auto_repost_no_use_property), 2);
            return;
        }

        // minTime is today's midnight, so an end date of today passes this check whatever its time
        // of day.
        if (endTime < minTime) {
            CommonUtils.showSnackbar(this, parentLayout, R.drawable.nb_warning_toast,
                    getString(R.string.msg_start_time_less_than_current_time), 2);
            return;
        }

        if (endTime < startTime) {
            CommonUtils.showSnackbar(this, parentLayout, R.drawable.nb_warning_toast,
                    getString(R.string.msg_end_time_less_than_start_time), 2);
            return;
        }

        // Duplicate strings collapse in the set; ["08:00", "08:00"] gives a set of size 1 against
        // a list of 2 and is rejected.
        Set<String> timeSet = new HashSet<>(times);
        if (timeSet.size() != times.size()) {
            CommonUtils.showSnackbar(this, parentLayout, R.drawable.nb_warning_toast,
                    getString(R.string.msg_auto_repost_time_repeat), 2);
            return;
        }

        showLoading(false, null);

        // Times are copied into the schedule only here, because editing or adding a time changes
        // just the times list.
        schedule.setRepostTimes(times);

        unSubscribeOnDestroy(ApiClient.create(ProfileApi.class)
                .checkReposts(schedule)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RepostPreviewResult>() {
                    @Override
                    public void call(RepostPreviewResult result) {
                        hideLoading(null);

                        if (result != null) {
                            // A missing status becomes 0, which matches no branch, so only the
                            // loader is hidden.
                            int status = result.getStatus() != null ? result.getStatus() : 0;

                            // Status 1 asks the user to confirm spending getUseCredits() credits;
                            // confirming saves the schedule.
                            if (status == 1) { // confirm using credits
                                DialogHelper.showConfirm(CreateScheduleActivity.this, false,
                                        null,
                                        getString(R.string.msg_auto_repost_confirm, result.getUseCredits()),
                                        getString(R.string.label_confirm),
                                        getString(R.string.label_cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                saveSchedule();
                                            }
                                        },
                                        null);
                            } else if (status == 2) { // repost times conflict
                                CommonUtils.showSnackbar(CreateScheduleActivity.this, parentLayout, R.drawable.nb_warning_toast,
                                        getString(R.string.msg_auto_repost_time_repeat), 2);
                            } else if (status == 3) { // not enough credits, offer to buy
                                // Status 3 offers to buy credits. Accepting still saves the
                                // schedule first, and the purchase screen opens only after the
                                // save succeeds.
                                DialogHelper.showConfirm(CreateScheduleActivity.this, false,
                                        null,
                                        getString(R.string.msg_auto_repost_lack_integral, result.getUseCredits(), result.getHavingCredits()),
                                        getString(R.string.label_buy_now),
                                        getString(R.string.label_cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                buyNowPending = true;
                                                saveSchedule();
                                            }
                                        },
                                        null);
                            } else if (status == 4) { // no usable listings
                                CommonUtils.showSnackbar(CreateScheduleActivity.this, parentLayout, R.drawable.nb_warning_toast,
                                        getString(R.string.msg_auto_repost_no_use_property), 2);
                            } else if (status == 5) { // limit of active schedules reached
                                // Falls back to 20 for the limit shown when the server sends none.
                                int maxActive = result.getMaxActive() != null ? result.getMaxActive() : 20;

                                DialogHelper.showConfirm(CreateScheduleActivity.this, false,
                                        null,
                                        getString(R.string.msg_auto_repost_exceed_the_limit, maxActive),
                                        getString(R.string.nr_label_ok),
                                        null, null, null);
                            }
                        } else {
                            com.solnevel.property.pro.main.helper.CommonUtils.showToast(CreateScheduleActivity.this, getString(R.string.msg_network_error));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideLoading(null);

                        com.solnevel.property.pro.main.helper.CommonUtils.showToast(CreateScheduleActivity.this, getString(R.string.msg_network_error));
                    }
                }));
    }

    /**
     * The presence of an id chooses between PATCH of the existing schedule and POST of a new one.
     * The id comes from applyDetails in edit mode, or from the schedule returned by the listing
     * picker.
     */
    private void saveSchedule() {
        showLoading(false, null);

        // patch an existing schedule, otherwise post a new one
        unSubscribeOnDestroy((schedule.getId() != null
                ? ApiClient.create(ProfileApi.class).patchRepostSchedule(schedule.getId(), schedule)
                : ApiClient.create(ProfileApi.class).postRepostSchedule(schedule))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RepostSchedule>() {
                    @Override
                    public void call(RepostSchedule schedule) {
                        hideLoading(0L, null);

                        if (buyNowPending) {
                            // The purchase screen is started before finish, so it opens on top
                            // once this screen closes.
                            BuyPostTopActivity.start(CreateScheduleActivity.this);
                        }

                        // Returns the server's saved schedule, which is the lambda parameter
                        // shadowing the field, under the listing picker's extra key.
                        Intent intent = new Intent();
                        intent.putExtra(SelectRepostPropertyActivity.INTENT_KEY_REPOST_SCHEDULE, schedule);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Cleared so that a later successful save does not open the purchase
                        // screen unless the buy dialog is accepted again.
                        buyNowPending = false;

                        hideLoading(null);

                        com.solnevel.property.pro.main.helper.CommonUtils.showToast(CreateScheduleActivity.this, getString(R.string.msg_network_error));
                    }
                }));
    }

    /**
     * Seeds the dialog with the current start or end date. calendar.set(year, month, day) changes
     * only the date fields, so the picked value keeps the time of day it already had. Dates before
     * today cannot be picked.
     */
    private void showDatePicker(final boolean fromStart) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(fromStart ? startTime : endTime);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                if (fromStart) {
                    startTime = calendar.getTimeInMillis();
                } else {
                    endTime = calendar.getTimeInMillis();
                }

                refreshDates();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        DatePicker datePicker = datePickerDialog.getDatePicker();
        if (datePicker != null) {
            datePicker.setMinDate(minTime);
            datePicker.setCalendarViewShown(false);
        }

        datePickerDialog.show();
    }

    /**
     * Parses the row's "HH:mm" text into the dialog's initial hour and minute and opens a 24-hour
     * picker; a row with no time opens nothing. The chosen time is written both to the row and to
     * times at the row's tagged index.
     */
    private void showTimePicker(final RepostScheduleTimeView timeView) {
        if (TextUtils.isEmpty(timeView.getTime())) {
            return;
        }

        String[] split = timeView.getTime().split(":");

        TimePickerDialog timePickerDialog = new TimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Pads to two digits, so 9 and 5 become "09:05", the same format that the
                // duplicate check in submit compares.
                String hourString = hourOfDay <= 9 ? "0" + hourOfDay : hourOfDay + "";
                String minuteString = minute <= 9 ? "0" + minute : minute + "";
                String time = hourString + ":" + minuteString;

                timeView.setTime(time);
                times.set((Integer) timeView.getTag(), time);
            }
        }, Integer.valueOf(split[0]), Integer.valueOf(split[1]), true);

        timePickerDialog.show();
    }

    /**
     * Results with RESULT_OK and data are applied; a cancel leaves everything unchanged. The
     * weekday result replaces the list and redraws it. The listing result replaces the whole
     * schedule, which carries back the values this screen wrote into the copy it sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_KEY_SELECT_WEEKDAY) { // select weekdays
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Integer> datas = data.getIntegerArrayListExtra(SelectWeekdayActivity.INTENT_KEY_SELECTED_WEEKDAYS);
                weekdays = datas;

                refreshWeekdays();
            }
        } else if (requestCode == REQUEST_KEY_SELECT_PROPERTY) {
            if (resultCode == RESULT_OK && data != null) {
                RepostSchedule repostSchedule = (RepostSchedule) data.getSerializableExtra(SelectRepostPropertyActivity.INTENT_KEY_REPOST_SCHEDULE);
                schedule = repostSchedule;

                // A null count is stored as 0, so submit's check and the label both read a number.
                int listingCount = schedule.getListingCount() != null ? schedule.getListingCount() : 0;
                schedule.setListingCount(listingCount);

                listingCountText.setText(String.valueOf(listingCount));
            }
        }
    }
}
