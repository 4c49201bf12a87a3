package com.cylenia.android.pingdomapp.model;

import com.cylenia.android.pingdomapp.ui.chart.ResponseTimePoint;
import com.cylenia.android.pingdomapp.utility.TimeUtils;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ResponseTimeSummary {

    private ResponseTimePoint[] points;
    private long startTimeMillis;
    private long endTimeMillis;
    private long maxResponseTimeMillis;
    private final long intervalStartTimestamp;
    private final long intervalEndTimestamp;

    public ResponseTimeSummary(PerformanceIntervalsSummary summary){
        intervalStartTimestamp = summary.getIntervalStartTimestamp()*1000L;
        intervalEndTimestamp = summary.getIntervalEndTimestamp()*1000L;

        List<PerformanceInterval> intervals = summary.getIntervals();

        if (intervals == null || intervals.size() <= 0) {
            return;
        }

        startTimeMillis = summary.getMinStartTimestamp() * 1000L;
        endTimeMillis = summary.getMaxStartTimestamp() * 1000L;

        // If there's only one point in the summary graphs,
        // widen the start/end times by 1 hour for hourly resolution, otherwise by 1 day
        if (intervals.size() == 1)
        {
            // add or subtract a bit extra (1 second) to avoid rounding issues later on
            long adjustmentTimeMillis = TimeUnit.DAYS.toMillis(1) + 1000;

            if (summary.getResolution() == PerformanceIntervalsSummary.Resolution.Hour)
            {
                adjustmentTimeMillis = TimeUnit.HOURS.toMillis(1) + 1000;
            }

            startTimeMillis = startTimeMillis - adjustmentTimeMillis;
            if (startTimeMillis < 0)
            {
                startTimeMillis = 0;
            }
            endTimeMillis = endTimeMillis + adjustmentTimeMillis;
        }

        // +10% margin to max response time
        maxResponseTimeMillis = (long) (summary.getMaxAvgResponseTimeInMillis() * 1.1);

        if (canCreatePoints()){
            points = new ResponseTimePoint[intervals.size()];
            int i = 0;

            for (PerformanceInterval interval : intervals){
                points[i] = createPoint(interval, summary.getResolution());
                i++;
            }
        }
    }

    /** Returns whether we can create a 2D chart based on given data. */
    private boolean canCreatePoints(){
        return startTimeMillis >= 0 &&
            endTimeMillis > 0 &&
            maxResponseTimeMillis > 0 &&
            endTimeMillis > startTimeMillis;
    }

    /** creates a point in the relative-sized (size 0-1, 0-1) chart value system from the absolute value system */
    private ResponseTimePoint createPoint(PerformanceInterval interval, PerformanceIntervalsSummary.Resolution resolution) {
        ResponseTimePoint point = new ResponseTimePoint(
                interval.getAvgResponseTimeInMillis(),
                interval.getStartTimestamp() * 1000L
        );
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        long pointTimeTruncated = TimeUtils.truncateTimeInMillis(cal, interval.getStartTimestamp() * 1000L, resolution);
        long startTimeTruncated = TimeUtils.truncateTimeInMillis(cal, startTimeMillis, resolution);
        long endTimeTruncated = TimeUtils.truncateTimeInMillis(cal, endTimeMillis, resolution);

        // we use double div to get a relative value based on the max value
        point.setX(((double)(pointTimeTruncated - startTimeTruncated)) / (endTimeTruncated - startTimeTruncated));
        point.setY(((double)interval.getAvgResponseTimeInMillis()) / maxResponseTimeMillis);

        return point;
    }

    public ResponseTimePoint[] getPoints() {
        return points;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public long getEndTimeMillis() {
        return endTimeMillis;
    }

    public long getMaxResponseTimeMillis() {
        return maxResponseTimeMillis;
    }

    public long getIntervalStartTimestamp() {
        return intervalStartTimestamp;
    }

    public long getIntervalEndTimestamp() {
        return intervalEndTimestamp;
    }
}
