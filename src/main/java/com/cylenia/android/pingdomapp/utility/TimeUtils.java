/*
 * Formats durations, relative ages and date-time strings, and rounds times down to hour, day or
 * week boundaries. The string formatters take unix seconds and multiply by 1000 before building a
 * Date. Truncation works in millis on a Calendar the caller supplies, so that calendar's time zone
 * and first day of week decide the boundaries.
 */
package com.cylenia.android.pingdomapp.utility;

import android.content.Context;

import com.cylenia.android.pingdomapp.model.PerformanceIntervalsSummary;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

// Durations and unix timestamps are in seconds, other times in millis.
public class TimeUtils {

    private static final long SECONDS_IN_MINUTE = 60L;
    private static final long SECONDS_IN_HOUR = 60L * SECONDS_IN_MINUTE;
    public static final long SECONDS_IN_DAY = 24L * SECONDS_IN_HOUR;
    private static final long SECONDS_IN_WEEK = 7L * SECONDS_IN_DAY;

    // The two largest units of the duration: "2d 3h", "1h 5m", "5m 10s", "45s"
    public static String formatDuration(long seconds) {
        // For 93784 s: days 1, hours 7384/3600 = 2, minutes 3, seconds 4, so the result is "1d 2h"
        // and the smaller units are dropped.
        long days = seconds / SECONDS_IN_DAY;
        long hours = seconds % SECONDS_IN_DAY / SECONDS_IN_HOUR;
        long minutes = seconds % SECONDS_IN_HOUR / SECONDS_IN_MINUTE;
        long remainingSeconds = seconds % SECONDS_IN_MINUTE;

        if (days > 0) {
            return formatUnits(days, "d", hours, "h");
        } else if (hours > 0) {
            return formatUnits(hours, "h", minutes, "m");
        } else if (minutes > 0) {
            return formatUnits(minutes, "m", remainingSeconds, "s");
        }
        // Reached for anything under a minute, including 0, which gives "0s".
        return remainingSeconds + "s";
    }

    private static String formatUnits(long major, String majorUnit, long minor, String minorUnit) {
        String result = major + majorUnit;
        // A zero minor unit is omitted: 3600 s gives "1h", not "1h 0m".
        if (minor > 0) {
            result += " " + minor + minorUnit;
        }
        return result;
    }

    // How long ago: "just now", "5 min ago", "3 h ago", "2 days ago"; the date when it is a week or more ago
    public static String twitterFormat(Context context, long unixTimestamp) {
        // A timestamp in the future gives a negative age and falls into the "just now" branch.
        long secondsAgo = System.currentTimeMillis() / 1000L - unixTimestamp;

        if (secondsAgo < SECONDS_IN_MINUTE) {
            return "just now";
        } else if (secondsAgo < SECONDS_IN_HOUR) {
            return secondsAgo / SECONDS_IN_MINUTE + " min ago";
        } else if (secondsAgo < SECONDS_IN_DAY) {
            return secondsAgo / SECONDS_IN_HOUR + " h ago";
        } else if (secondsAgo < SECONDS_IN_WEEK) {
            long days = secondsAgo / SECONDS_IN_DAY;
            // Only one whole day takes the singular; 47 h still counts as 1 day.
            return days + (days == 1 ? " day ago" : " days ago");
        }
        return android.text.format.DateFormat.getMediumDateFormat(context).format(new Date(unixTimestamp * 1000L));
    }

    public static String dateAndTimeFormatInDefaultStyleWithDefaultTimeZone(Context context, long unixTimestamp) {
        return format(DateFormat.DEFAULT, DateFormat.DEFAULT, unixTimestamp);
    }

    public static String dateAndTimeFormatInFullTimeStyleWithDefaultTimeZone(Context context, long unixTimestamp) {
        // Same as the default style, except that the time part uses the FULL style, which includes
        // the time zone name.
        return format(DateFormat.DEFAULT, DateFormat.FULL, unixTimestamp);
    }

    public static String timeRangeFormatInDefaultStyleWithDefaultTimeZone(Context context, long fromUnixTimestamp,
                                                                          long toUnixTimestamp) {
        // Each end is formatted separately with a short time, so the date is repeated on both
        // sides of the dash.
        return format(DateFormat.DEFAULT, DateFormat.SHORT, fromUnixTimestamp) + " - "
                + format(DateFormat.DEFAULT, DateFormat.SHORT, toUnixTimestamp);
    }

    // Same form as the period label of the check details screen
    public static String dateAndTimeRangeFormatInDefaultStyleWithDefaultTimeZone(Context context, long fromUnixTimestamp,
                                                                                 long toUnixTimestamp) {
        return dateAndTimeFormatInDefaultStyleWithDefaultTimeZone(context, fromUnixTimestamp) + " to "
                + dateAndTimeFormatInDefaultStyleWithDefaultTimeZone(context, toUnixTimestamp);
    }

    private static String format(int dateStyle, int timeStyle, long unixTimestamp) {
        DateFormat format = DateFormat.getDateTimeInstance(dateStyle, timeStyle);
        format.setTimeZone(TimeZone.getDefault());
        return format.format(new Date(unixTimestamp * 1000L));
    }

    // The start of the hour, day or week (in the calendar's time zone) that the time falls in
    public static long truncateTimeInMillis(Calendar calendar, long timeInMillis,
                                            PerformanceIntervalsSummary.Resolution resolution) {
        // The caller's calendar is changed and left at the truncated time.
        calendar.setTimeInMillis(timeInMillis);
        switch (resolution) {
            case Week:
                // Week falls through to Day and Hour, so it also clears hour, minute, second and
                // millisecond: a Wednesday 14:35 with Monday as first day becomes Monday 00:00 of
                // that week.
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                // fall through
            case Day:
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                // fall through
            case Hour:
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                break;
        }
        return calendar.getTimeInMillis();
    }

    public static long getStartOfHour(long timeInMillis) {
        // Uses a new Calendar in the default time zone and locale.
        return truncateTimeInMillis(Calendar.getInstance(), timeInMillis, PerformanceIntervalsSummary.Resolution.Hour);
    }

    public static long toUnixTime(long timeInMillis) {
        // Integer division drops the milliseconds, e.g. 1999 ms becomes 1 s.
        return timeInMillis / 1000L;
    }
}
