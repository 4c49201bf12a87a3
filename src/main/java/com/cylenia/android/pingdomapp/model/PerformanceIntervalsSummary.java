/*
 * Summarises a list of PerformanceInterval values once, in the constructor. The list is copied
 * into an unmodifiable list. Then the lowest, highest and mean average response times, the total
 * uptime and downtime, and the earliest and latest start timestamps are computed and stored. Null
 * fields in an interval count as 0, and an empty list gives 0 for every derived value. The
 * resolution and the requested start and end timestamps are kept exactly as passed, without being
 * checked against the intervals.
 */
package com.cylenia.android.pingdomapp.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PerformanceIntervalsSummary {
    private final int minAvgResponseTimeInMillis;
    private final int maxAvgResponseTimeInMillis;
    private final int overallAvgResponseTimeInMillis;
    private final int totalUptimeInSeconds;
    private final int totalDowntimeInSeconds;
    private final int totalMonitoredTimeInSeconds;
    private final int minStartTimestamp;
    private final int maxStartTimestamp;
    private final int intervalStartTimestamp;
    private final int intervalEndTimestamp;
    /**
     * A private copy, so later changes to the caller's list don't alter the summary or its derived
     * values.
     */
    private final List<PerformanceInterval> intervals;
    private final Resolution resolution;

    public enum Resolution {
        Hour,
        Day,
        Week,
    }

    /**
     * Throws NullPointerException with a message when resolution or intervals is null, before any
     * field is assigned.
     */
    public PerformanceIntervalsSummary(Resolution resolution, List<PerformanceInterval> intervals, int startTs, int endTs) {
        if (resolution == null) {
            throw new NullPointerException("Resolution is null");
        }
        if (intervals == null) {
            throw new NullPointerException("Intervals is null");
        }

        this.resolution = resolution;
        this.intervals = Collections.unmodifiableList(new ArrayList<PerformanceInterval>(intervals));
        this.intervalStartTimestamp = startTs;
        this.intervalEndTimestamp = endTs;

        // These helpers read the intervals field, so they must run after it is assigned above.
        minAvgResponseTimeInMillis = findMinAvgResponseTimeInMillis();
        maxAvgResponseTimeInMillis = findMaxAvgResponseTimeInMillis();
        overallAvgResponseTimeInMillis = findOverallAvgResponseTimeInMillis();

        totalUptimeInSeconds = calculateTotalUptimeInSeconds();
        totalDowntimeInSeconds = calculateTotalDowntimeInSeconds();
        // Unmonitored time is not part of this total; e.g. 3000 s up plus 600 s down gives 3600 s.
        totalMonitoredTimeInSeconds = totalUptimeInSeconds + totalDowntimeInSeconds;

        minStartTimestamp = findMinStartTimestamp();
        maxStartTimestamp = findMaxStartTimestamp();
    }

    public int getMinAvgResponseTimeInMillis() {
        return minAvgResponseTimeInMillis;
    }

    public int getMaxAvgResponseTimeInMillis() {
        return maxAvgResponseTimeInMillis;
    }

    public int getOverallAvgResponseTimeInMillis() {
        return overallAvgResponseTimeInMillis;
    }

    public int getTotalUptimeInSeconds() {
        return totalUptimeInSeconds;
    }

    public int getTotalDowntimeInSeconds() {
        return totalDowntimeInSeconds;
    }

    public int getTotalMonitoredTimeInSeconds() {
        return totalMonitoredTimeInSeconds;
    }

    public int getMinStartTimestamp() {
        return minStartTimestamp;
    }

    public int getMaxStartTimestamp() {
        return maxStartTimestamp;
    }

    public int getIntervalStartTimestamp() {
        return intervalStartTimestamp;
    }

    public int getIntervalEndTimestamp() {
        return intervalEndTimestamp;
    }

    public Resolution getResolution() {
        return resolution;
    }

    public List<PerformanceInterval> getIntervals() {
        return intervals;
    }

    /**
     * Nulls rank as 0 in the comparator, so with times [null, 150, 90] the null interval is the
     * minimum and 0 is returned.
     */
    private int findMinAvgResponseTimeInMillis() {
        int minAvgResponseTimeInMillis = 0;

        if (intervals.size() > 0) {
            final PerformanceInterval min = Collections.min(intervals, new PerformanceInterval.AvgResponseTimeComparator());

            minAvgResponseTimeInMillis =
                    min.getAvgResponseTimeInMillis() != null ? min.getAvgResponseTimeInMillis() : 0;
        }

        return minAvgResponseTimeInMillis;
    }

    /**
     * Mirrors the minimum search; when every time is null or 0 the result is 0.
     */
    private int findMaxAvgResponseTimeInMillis() {
        int maxAvgResponseTimeInMillis = 0;

        if (intervals.size() > 0) {
            final PerformanceInterval max = Collections.max(intervals, new PerformanceInterval.AvgResponseTimeComparator());

            maxAvgResponseTimeInMillis =
                    max.getAvgResponseTimeInMillis() != null ? max.getAvgResponseTimeInMillis() : 0;
        }

        return maxAvgResponseTimeInMillis;
    }

    /**
     * Null times still count in the divisor, and integer division truncates: [100, null, 201] sums
     * to 301, and 301 / 3 gives 100. The size check prevents division by zero on an empty list.
     */
    private int findOverallAvgResponseTimeInMillis() {
        int overallAvgResponseTimeInMillis = 0;
        int avgResponseTimeSumInMillis = 0;

        if (intervals.size() > 0) {
            for (PerformanceInterval interval : intervals) {
                avgResponseTimeSumInMillis +=
                        interval.getAvgResponseTimeInMillis() != null ? interval.getAvgResponseTimeInMillis() : 0;
            }

            overallAvgResponseTimeInMillis = avgResponseTimeSumInMillis / intervals.size();
        }

        return overallAvgResponseTimeInMillis;
    }
    
    /**
     * StartTimeComparator unboxes start timestamps, so the intervals compared here need non-null
     * start times.
     */
    private int findMinStartTimestamp() {
        int minStartTimestamp = 0;

        if (intervals.size() > 0) {
            final PerformanceInterval min = Collections.min(intervals, new PerformanceInterval.StartTimeComparator());

            minStartTimestamp =
                    min.getStartTimestamp() != null ? min.getStartTimestamp() : 0;
        }

        return minStartTimestamp;
    }

    /**
     * Gives the start of the latest interval, not the time that interval ends.
     */
    private int findMaxStartTimestamp() {
        int maxStartTimestamp = 0;

        if (intervals.size() > 0) {
            final PerformanceInterval max = Collections.max(intervals, new PerformanceInterval.StartTimeComparator());

            maxStartTimestamp =
                    max.getStartTimestamp() != null ? max.getStartTimestamp() : 0;
        }

        return maxStartTimestamp;
    }

    /**
     * Adds each interval's uptime, treating null as 0; an empty list sums to 0.
     */
    private int calculateTotalUptimeInSeconds() {
        int totalUptimeInSeconds = 0;

        for (PerformanceInterval interval : intervals) {
            totalUptimeInSeconds += interval.getUptimeInSeconds() != null ? interval.getUptimeInSeconds() : 0;
        }

        return totalUptimeInSeconds;
    }

    private int calculateTotalDowntimeInSeconds() {
        int totalDowntimeInSeconds = 0;

        for (PerformanceInterval interval : intervals) {
            totalDowntimeInSeconds += interval.getDowntimeInSeconds() != null ? interval.getDowntimeInSeconds() : 0;
        }

        return totalDowntimeInSeconds;
    }
}
