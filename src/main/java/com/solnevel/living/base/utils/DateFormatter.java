/*
 * Turns timestamps into display strings: fixed patterns, relative phrases such as minutes or hours
 * ago from plural resources, and today, yesterday or date labels. Most methods build a new
 * SimpleDateFormat on each call. getRelativeTime formats older dates with one shared dd/MM/yyyy
 * formatter, created with the default locale when the class loads. The millisecond constants are
 * fixed approximations, with a 30-day month and a 365-day year; getRelativeTime's thresholds come
 * from the hour and day constants.
 */
package com.solnevel.living.base.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.solnevel.android.util.LocaleUtils;
import com.solnevel.living.base.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formatter utility
 */
public class DateFormatter {

    public static final Long MILLIS_PER_SECOND = 1000L;
    public static final Long millisPerMinute = MILLIS_PER_SECOND * 60L;
    public static final Long millisPerHour = millisPerMinute * 60L;
    public static final Long millisPerDay = millisPerHour * 24L;
    public static final Long millisPerWeek = millisPerDay * 7L;
    public static final Long millisPerMonth = millisPerDay * 30L;
    public static final Long millisPerYear = millisPerDay * 365L;

    private static HashMap<String, SimpleDateFormat> formatCache
            = new HashMap<String, SimpleDateFormat>();
    private static SimpleDateFormat isoFormat
            = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private static final SimpleDateFormat dayMonthYearFormat
            = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    public static String formatDate(Long date, String dateFormat) {
        // The Long is unboxed here, so a null value fails before the Date overload's null check is
        // reached.
        return formatDate(new Date(date), dateFormat);
    }

    public static String formatDate(Date date, String dateFormat) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        format.setTimeZone(TimeZone.getDefault());
        if (date != null) {
            try {
                return format.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null date and a formatting error both give null.
        return null;
    }

    public static String formatMillis(long time, String dateFormat) {
        // Zero or negative times give null. So does an invalid pattern, because the
        // SimpleDateFormat constructor rejects it inside the try.
        if (time > 0) {
            try {
                if (dateFormat == null) {
                    // A null pattern falls back to year-month-day with 24-hour time.
                    dateFormat = "yyyy-MM-dd HH:mm:ss";
                }
                SimpleDateFormat format = new SimpleDateFormat(dateFormat);
                Date d = new Date();
                d.setTime(time);
                return format.format(d);
            } catch (Exception e) {
                // do nothing here
            }
        }
        return null;
    }

    public static String formatDateOrNull(Date date, String dateFormat) {
        try {
            if (dateFormat == null) {
                dateFormat = "yyyy-MM-dd HH:mm:ss";
            }
            // Unlike formatMillis, the time is not checked; any failure in format, such as for a
            // null date, is caught and returns null.
            SimpleDateFormat format = new SimpleDateFormat(dateFormat);
            return format.format(date);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getRelativeTime(Context context, long since) {
        long delta = System.currentTimeMillis() - since;
        // Clamping to zero makes future timestamps fall into the smallest bucket, one minute ago.
        delta = Math.max(0, delta);
        String timesAt;
        if (delta < millisPerHour) {
            // The count is at least 1, so anything under a minute still reads as one minute; for
            // example, 90 000 ms gives 1 and 150 000 ms gives 2.
            int minuteCount = (int) Math.max(1, (delta / millisPerMinute));

            timesAt = context.getResources().getQuantityString(
                    R.plurals.nb_plural_minute_ago, minuteCount, minuteCount);

        } else if (delta < millisPerDay) {
            int hourCount = (int) (delta / millisPerHour);
            timesAt = context.getResources().getQuantityString(
                    R.plurals.nb_plural_hour_ago, hourCount, hourCount);
        } else if (delta < millisPerDay * 3) {
            int dayCount = (int) (delta / millisPerDay);
            timesAt = context.getResources().getQuantityString(
                    R.plurals.nb_plural_day_ago, dayCount, dayCount);
        } else {
            // Three days or more shows the plain date instead of a relative phrase.
            timesAt = dayMonthYearFormat.format(new Date(since));
        }
        return timesAt;
    }

    public static String formatTime(Context context, Date time, boolean dateTimeFormat) {
        Date now = new Date();
        // A time in the future gives a negative diff, which is at most 60 seconds and so reads as
        // just now.
        long diff = now.getTime() - time.getTime();

        long diffSecond = diff / 1000;
        long diffMinutes = diff / (60 * 1000);

        String DIGITAL_HOUR_FORMAT_24;

        // Both patterns use the 12-hour h field; the am/pm marker comes first for Chinese and last
        // otherwise.
        if (LocaleUtils.isChineseLanguage(context)) {
            DIGITAL_HOUR_FORMAT_24 = "a h:mm";
        } else {
            DIGITAL_HOUR_FORMAT_24 = "h:mm a";
        }

        if (diffSecond <= 60) {
            return context.getResources().getString(R.string.nb_time_just_now);
        } else {
            // From 61 seconds up to 60 whole minutes the result is minutes ago; for example, 61 s
            // gives 1 and 3 600 s gives 60, while 3 660 s moves on to the date branches.
            if (diffMinutes > 60) {
                // Past the hour, a time from today shows the clock time, yesterday shows a label,
                // and older dates show the day with or without the time.
                if (DateUtils.isToday(time.getTime())) {
                    return new SimpleDateFormat(DIGITAL_HOUR_FORMAT_24, Locale.getDefault()).format(time);
                } else if (isYesterday(time)) {
                    return context.getResources().getString(R.string.nb_time_yesterday);
                } else if (dateTimeFormat) {
                    return formatDateOrNull(time, "dd/MM/yyyy " + DIGITAL_HOUR_FORMAT_24);
                } else {
                    return formatDateOrNull(time, "dd/MM/yyyy");
                }
            } else {
                return context.getResources().getQuantityString(R.plurals.nb_plural_minute_ago,
                        (int) (diffMinutes), (int) (diffMinutes));
            }
        }
    }

    public static boolean isYesterday(Date date) {
        Calendar yesterday = Calendar.getInstance();
        // Compares the year and day-of-year of one day before now with the target's, in the
        // default time zone, so any moment on that calendar day counts.
        yesterday.add(Calendar.DAY_OF_YEAR,-1);

        Calendar calendarTarget = Calendar.getInstance();
        calendarTarget.setTime(date);

        if (yesterday.get(Calendar.YEAR) == calendarTarget.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == calendarTarget.get(Calendar.DAY_OF_YEAR))
            return true;
        return false;
    }
}
