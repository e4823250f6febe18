/*
 * Parses timestamps in the pattern below, which ends in a literal Z, as UTC through one shared
 * SimpleDateFormat; the plural resource ids are exposed for callers.
 */
package com.solnevel.living.base.utils;

import com.solnevel.living.base.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class IsoDateParser {

    public static final int secondsAgoRes = R.plurals.nb_seconds_ago;
    public static final int minutesAgoRes = R.plurals.nb_minutes_ago;
    public static final int hoursAgoRes = R.plurals.nb_hours_ago;
    public static final int daysAgoRes = R.plurals.nb_days_ago;
    /**
     * utcFormat is built from this value once, at class load, so changing pattern later has no
     * effect on parsing.
     */
    public static String pattern = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static SimpleDateFormat utcFormat;

    static {
        utcFormat = new SimpleDateFormat(pattern);
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        utcFormat.setTimeZone(timeZone);
    }

    public static Date parse(String isoString) throws ParseException {
        // SimpleDateFormat is not thread-safe, so each parse locks the shared instance; a string
        // that does not match the pattern throws ParseException.
        synchronized (utcFormat) {
            return utcFormat.parse(isoString);
        }
    }

}
