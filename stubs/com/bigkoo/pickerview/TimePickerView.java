/*
 * Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview), which the registry does not
 * serve: a date picker in a bottom dialog, laid out by the app's own layout (setLayoutRes), with
 * the members the app calls. Only the year wheel (type {true, false, ...}, the view with id
 * "year" in that layout) is supported, as that is the only one the app asks for.
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.CustomListener;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Calendar startDate;
        private Calendar endDate;
        private int layoutRes;
        private CustomListener customListener;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(boolean[] type) {
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            return this;
        }

        public Builder isCenterLabel(boolean isCenterLabel) {
            return this;
        }

        public Builder setDividerColor(int color) {
            return this;
        }

        public Builder setContentSize(int size) {
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder setLayoutRes(int layoutRes, CustomListener customListener) {
            this.layoutRes = layoutRes;
            this.customListener = customListener;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private final Builder builder;
    private final Dialog dialog;
    private final View view;
    private final WheelView year;

    private TimePickerView(Builder builder) {
        this.builder = builder;
        dialog = new Dialog(builder.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = LayoutInflater.from(builder.context).inflate(builder.layoutRes, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        year = view.findViewById(builder.context.getResources().getIdentifier("year", "id", builder.context.getPackageName()));
        year.setMinValue(builder.startDate == null ? 1900 : builder.startDate.get(Calendar.YEAR));
        year.setMaxValue(builder.endDate == null ? 2100 : builder.endDate.get(Calendar.YEAR));
        if (builder.customListener != null) {
            builder.customListener.customLayout(view);
        }
    }

    public void setDate(Calendar date) {
        if (date != null) {
            year.setValue(date.get(Calendar.YEAR));
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Hands the picked date (the first day of the picked year) to the listener. */
    public void returnData() {
        Calendar picked = Calendar.getInstance();
        picked.clear();
        picked.set(year.getValue(), Calendar.JANUARY, 1);
        builder.listener.onTimeSelect(picked.getTime(), view);
    }
}
