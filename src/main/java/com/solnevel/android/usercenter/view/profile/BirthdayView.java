/*
 * Profile row for the birthday. A click opens a date picker set to today, and the chosen date goes
 * to the listener from setBirthday as a User carrying a year-month-day string. setBirthday also
 * shows an existing value, turning a dash-separated string into slash-separated reverse order.
 * getTitle and createContentView return null and onConfirm does nothing; only the click path is
 * used.
 */
package com.solnevel.android.usercenter.view.profile;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.usercenter.view.ConfirmItemView;
import com.solnevel.living.base.analytics.AnalyticsTracker;

import java.util.Calendar;

public class BirthdayView extends ConfirmItemView implements DatePickerDialog.OnDateSetListener {

    public BirthdayView(Context context) {
        super(context);
        initClickListener(context);
    }

    public BirthdayView(Context context,
                        AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClickListener(context);
    }

    public BirthdayView(Context context,
                        AttributeSet attrs) {
        super(context, attrs);
        initClickListener(context);
    }

    /**
     * Every constructor installs this listener, so a click always opens the picker.
     */
    private void initClickListener(final Context context) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackClick("Profile-Birthday");

                Calendar calendar = Calendar.getInstance();
                // The picker starts at the current date, not the stored birthday, and reports back
                // to onDateSet on this view.
                DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                        DatePickerDialog.THEME_HOLO_LIGHT,
                        BirthdayView.this,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
    }

    public void setBirthday(String birthday,
                            OnUserSelectedListener listener) {
        // The listener is replaced even when the birthday is empty.
        this.userListener = listener;
        // An empty or null birthday leaves the shown value as it was.
        if (!TextUtils.isEmpty(birthday)) {
            String[] dates = birthday.split("-");
            // Expects at least three dash-separated parts; for example "1990-05-07" is shown as
            // "07/05/1990".
            setValue(dates[2] + "/" + dates[1] + "/" + dates[0]);
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onDateSet(DatePicker datePicker,
                          int year,
                          int month,
                          int day) {
        if (userListener != null) {
            // DatePicker months start at zero, hence month + 1. Numbers are not zero-padded, so 7
            // May 1990 is sent as "1990-5-7", unlike the padded form shown in the example above.
            userListener.onUserSelected(User.create()
                    .setBirthday(year + "-" + (month + 1) + "-" + day));
        }
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public View createContentView(Context context) {
        return null;
    }
}
