/*
 * Robolectric tests of TimeUtils. They cover duration text built from the two largest units,
 * relative "ago" text that switches to a date for old times, truncation of millisecond times to
 * the start of their hour or day in a given calendar's time zone, and conversion to Unix seconds.
 */
package com.cylenia.android.pingdomapp.utility;

import android.content.Context;

import com.cylenia.android.pingdomapp.model.PerformanceIntervalsSummary.Resolution;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    @Test
    public void durationShowsItsTwoLargestUnits() {
        assertEquals("45s", TimeUtils.formatDuration(45));
        assertEquals("5m 10s", TimeUtils.formatDuration(310));
        // 3600 gives "1h", not "1h 0m", so a second unit of zero is left out.
        assertEquals("1h", TimeUtils.formatDuration(3600));
        assertEquals("1h 5m", TimeUtils.formatDuration(3900));
        // 2 days, 3 hours and 59 seconds gives "2d 3h": the seconds beyond the two largest units
        // are dropped, not rounded into minutes.
        assertEquals("2d 3h", TimeUtils.formatDuration(2 * TimeUtils.SECONDS_IN_DAY + 3 * 3600 + 59));
    }

    @Test
    public void relativeTimeSaysHowLongAgoThenGivesTheDate() {
        Context context = RuntimeEnvironment.getApplication();
        // Times are in Unix seconds, and each case is 10 seconds past its boundary; for example, 5
        // minutes 10 seconds ago gives "5 min ago".
        long now = System.currentTimeMillis() / 1000L;
        assertEquals("just now", TimeUtils.twitterFormat(context, now - 10));
        assertEquals("5 min ago", TimeUtils.twitterFormat(context, now - 5 * 60 - 10));
        assertEquals("3 h ago", TimeUtils.twitterFormat(context, now - 3 * 3600 - 10));
        assertEquals("1 day ago", TimeUtils.twitterFormat(context, now - TimeUtils.SECONDS_IN_DAY - 10));
        assertEquals("6 days ago", TimeUtils.twitterFormat(context, now - 6 * TimeUtils.SECONDS_IN_DAY - 10));
        // At 30 days the text is a date instead of an "ago" phrase.
        assertFalse(TimeUtils.twitterFormat(context, now - 30 * TimeUtils.SECONDS_IN_DAY).endsWith("ago"));
    }

    @Test
    public void chartTimesTruncateToTheStartOfTheirHourOrDay() {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long time = 1700000000123L; // 2023-11-14 22:13:20.123 UTC
        // Hour truncation drops 13 minutes and 20.123 seconds, giving 22:00 UTC.
        assertEquals(1699999200000L, TimeUtils.truncateTimeInMillis(utc, time, Resolution.Hour));
        // Day truncation gives midnight UTC on the same day, 80,000,123 ms earlier.
        assertEquals(1699920000000L, TimeUtils.truncateTimeInMillis(utc, time, Resolution.Day));
        // 1700000000123 / 1000 drops the milliseconds.
        assertEquals(1700000000L, TimeUtils.toUnixTime(time));
    }
}
