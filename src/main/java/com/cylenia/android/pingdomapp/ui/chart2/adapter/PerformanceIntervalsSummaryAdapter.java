/*
 * Turns a performance summary of per-interval average response times into chart data: bars with a
 * start and width, runs of zero-average intervals as downtime spans, and x-axis label times.
 * Interval times arrive in seconds and are scaled to milliseconds here. The constructor fixes the
 * window first, setting minTimestamp and then maxTimestamp as one of three fixed lengths. The
 * label and dot steps read that window back through the getters, so both fields must be set before
 * those steps run. Every step size and dot rule is picked by bucketing the summary's real interval
 * length at one and seven days.
 */
package com.cylenia.android.pingdomapp.ui.chart2.adapter;

import com.cylenia.android.pingdomapp.model.PerformanceInterval;
import com.cylenia.android.pingdomapp.model.PerformanceIntervalsSummary;
import com.cylenia.android.pingdomapp.ui.chart2.ChartData;
import com.cylenia.android.pingdomapp.ui.chart2.TimeInterval;
import com.cylenia.android.pingdomapp.utility.TimeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PerformanceIntervalsSummaryAdapter extends BaseChartDataAdapter {
    private static final String TAG = PerformanceIntervalsSummaryAdapter.class.getSimpleName();

    private final List<ChartData> items;
    private final List<TimeInterval> downtimeIntervals;
    private final List<Long> labeledTimestamps;
    /**
     * Taken directly from the summary rather than computed from the built items.
     */
    private final int maxResponseTime;

    private long minTimestamp;
    private long maxTimestamp;

    public PerformanceIntervalsSummaryAdapter(PerformanceIntervalsSummary summary) {
        minTimestamp = calculateMinTimestamp(summary);
        maxTimestamp = calculateMaxTimestamp(minTimestamp, summary);
        maxResponseTime = summary.getMaxAvgResponseTimeInMillis();
        items = buildItems(summary);
        downtimeIntervals = buildDowntimeIntervals(summary);
        labeledTimestamps = createLabeledTimestamps(summary);
        trimOutsideItems(items);
        trimOutsideDowntimeIntervals(downtimeIntervals);
        // Dotting runs last, on whatever items remain after trimming.
        markDots(items, summary);
    }

    /**
     * Window start is the earlier of the earliest interval start and the summary's interval start
     * rounded down to its hour; an interval start of 10:25 with an earliest start of 10:40 gives
     * 10:00.
     */
    private long calculateMinTimestamp(PerformanceIntervalsSummary summary) {
        long correctedIntervalStart = TimeUtils.getStartOfHour(summary.getIntervalStartTimestamp() * 1000L);
        return Math.min(summary.getMinStartTimestamp() * 1000L, correctedIntervalStart);
    }

    private long calculateMaxTimestamp(long minTimestamp, PerformanceIntervalsSummary summary) {
        return minTimestamp + getCorrectedIntervalDuration(summary);
    }

    /**
     * Rounds the real length up to a fixed window of one, seven or thirty days: three days becomes
     * seven, and anything over seven days becomes thirty, even when it is longer than thirty.
     */
    private long getCorrectedIntervalDuration(PerformanceIntervalsSummary summary) {
        long intervalDuration = getRealIntervalDuration(summary);
        long correctedIntervalDuration;

        if (intervalDuration <= ONE_DAY_IN_MS) {
            correctedIntervalDuration = ONE_DAY_IN_MS;
        } else if (intervalDuration <= SEVEN_DAYS_IN_MS) {
            correctedIntervalDuration = SEVEN_DAYS_IN_MS;
        } else {
            correctedIntervalDuration = THIRTY_DAYS_IN_MS;
        }

        return correctedIntervalDuration;
    }

    /**
     * Interval bounds are in seconds; the result is in milliseconds.
     */
    private long getRealIntervalDuration(PerformanceIntervalsSummary summary) {
        return (summary.getIntervalEndTimestamp() - summary.getIntervalStartTimestamp()) * 1000L;
    }

    /**
     * Produces one item per interval that has both a start and an average; any other interval
     * leaves no item.
     */
    private List<ChartData> buildItems(PerformanceIntervalsSummary summary) {
        List<ChartData> result = new ArrayList<>();

        List<PerformanceInterval> intervals = summary.getIntervals();

        for (int idx = 0; idx < intervals.size(); idx++) {
            PerformanceInterval interval = intervals.get(idx);
            if (interval.getStartTimestamp() == null || interval.getAvgResponseTimeInMillis() == null) {
                continue;
            }

            ChartData item = new ChartData();
            item.setResponseTime(interval.getAvgResponseTimeInMillis());
            item.setTimestamp(interval.getStartTimestamp() * 1000l);

            // Width reaches to the next interval with a non-null start, so an interval with no
            // start is absorbed into the bar before it; starts 0, null and 7200 give the first
            // item a width of 7,200,000 ms.
            PerformanceInterval nextInterval = findIntervalWithTimestamp(intervals, idx + 1);
            if (nextInterval != null) {
                long duration = (nextInterval.getStartTimestamp() - interval.getStartTimestamp()) * 1000l;
                item.setDuration(duration);
            } else {
                // The last bar has no next start, so it gets a nominal width instead.
                item.setDuration(determineIntervalBetweenPoints(summary));
            }

            result.add(item);
        }

        return result;
    }

    /**
     * Returns the first interval at or after startIdx whose start is non-null, or null if there is
     * none; only the start is checked, not the average.
     */
    private PerformanceInterval findIntervalWithTimestamp(List<PerformanceInterval> intervals, int startIdx) {
        PerformanceInterval result = null;

        for (int idx = startIdx; idx < intervals.size(); idx++) {
            PerformanceInterval interval = intervals.get(idx);
            if (interval.getStartTimestamp() == null) {
                continue;
            }
            result = interval;
            break;
        }

        return result;
    }

    /**
     * Collects spans where consecutive intervals report an average of exactly zero, each running
     * from the first zero interval's start to the start of the next non-zero one; averages 100, 0,
     * 0, 120 at starts t0 to t3 give one span [t1, t3] in ms. Skipped intervals never update
     * lastInterval.
     */
    private List<TimeInterval> buildDowntimeIntervals(PerformanceIntervalsSummary summary) {
        List<TimeInterval> result = new ArrayList<>();

        List<PerformanceInterval> intervals = summary.getIntervals();
        if (intervals.size() <= 0) {
            return result;
        }

        PerformanceInterval lastInterval = null;
        Long intervalStart = null;

        for (int idx = 0; idx < intervals.size(); idx++) {
            PerformanceInterval interval = intervals.get(idx);
            if (interval.getStartTimestamp() == null || interval.getAvgResponseTimeInMillis() == null) {
                continue;
            }

            // Tests the list position, so it is false when the final entry is one of the skipped
            // ones.
            boolean isLast = (idx == intervals.size() - 1);


            // A zero first entry opens a span here; later spans open in the third branch, where a
            // null lastInterval counts as not failed.
            if (idx == 0 && isFailedIntervalAndNotNull(interval)) {
                intervalStart = interval.getStartTimestamp() * 1000l;
            } else if (intervalStart != null &&
                    ((idx > 0 &&
                    isFailedIntervalAndNotNull(lastInterval) &&
                    !isFailedIntervalAndNotNull(interval)) ||
                    (isLast && isFailedIntervalAndNotNull(lastInterval)))) {
                // Closes at the current start, either on recovery or at the final entry when the
                // one before it was zero. intervalStart is not cleared, but this branch also needs
                // lastInterval to be zero, so it only fires again once a new run has opened.
                result.add(new TimeInterval(intervalStart, interval.getStartTimestamp() * 1000l));
            } else if (idx > 0 && !isFailedIntervalAndNotNull(lastInterval) && isFailedIntervalAndNotNull(interval)) {
                intervalStart = interval.getStartTimestamp() * 1000l;
            }

            lastInterval = interval;
        }

        return result;
    }

    /**
     * Unboxes the average, so it relies on the loop having already skipped intervals whose average
     * is null.
     */
    private boolean isFailedIntervalAndNotNull(PerformanceInterval interval) {
        return interval != null && interval.getAvgResponseTimeInMillis() == 0;
    }

    /**
     * Ranges up to one day or over seven days dot every item; in between, only items that fall
     * exactly on the window start plus a whole number of days are dotted.
     */
    private void markDots(List<ChartData> items, PerformanceIntervalsSummary summary) {
        long step = determineTimeStep(summary);
        long intervalDuration = getRealIntervalDuration(summary);

        if (intervalDuration <= ONE_DAY_IN_MS || intervalDuration > SEVEN_DAYS_IN_MS) {
            for (ChartData data : items) {
                data.setDotted(true);
            }
        } else {
            Set<Long> dottedTimestamps = new HashSet<>();

            // With a seven-day window and a one-day step this is 7, which gives eight candidate
            // times including both ends.
            int numOfSubIntervals = (int) ((getMaxTimestamp() - getMinTimestamp()) / step);
            for (int idx = 0; idx <= numOfSubIntervals; idx++) {
                long timestamp = getMinTimestamp() + idx * step;
                dottedTimestamps.add(timestamp);
            }

            for (ChartData data : items) {
                if (dottedTimestamps.contains(data.getTimestamp())) {
                    data.setDotted(true);
                }
            }
        }
    }

    /**
     * Short and long ranges label every step after the window start up to its end, such as 24
     * hourly labels for a one-day window; middle ranges label odd steps only, so a seven-day
     * window gets labels at days 1, 3, 5 and 7.
     */
    private List<Long> createLabeledTimestamps(PerformanceIntervalsSummary summary) {
        List<Long> result = new ArrayList<>();

        long step = determineTimeStep(summary);

        long intervalDuration = getRealIntervalDuration(summary);
        if (intervalDuration <= ONE_DAY_IN_MS || intervalDuration > SEVEN_DAYS_IN_MS) {
            for (long timestamp = getMinTimestamp() + step; timestamp <= getMaxTimestamp(); timestamp += step) {
                result.add(timestamp);
            }
        } else {
            int numOfSubIntervals = (int) ((getMaxTimestamp() - getMinTimestamp()) / step);
            for (int idx = 1; idx <= numOfSubIntervals; idx++) {
                if (idx == 1 || idx % 2 == 1) {
                    long timestamp = getMinTimestamp() + idx * step;
                    result.add(timestamp);
                }
            }
        }

        return result;
    }

    /**
     * Hourly for ranges up to one day; both longer buckets use one day.
     */
    private long determineTimeStep(PerformanceIntervalsSummary summary) {
        long intervalDuration = getRealIntervalDuration(summary);

        long step;
        if (intervalDuration <= ONE_DAY_IN_MS) {
            step = ONE_HOUR_IN_MS;

        } else if (intervalDuration <= SEVEN_DAYS_IN_MS) {
            step = ONE_DAY_IN_MS;

        } else {
            step = ONE_DAY_IN_MS;

        }
        return step;
    }

    /**
     * Nominal width of the last bar: one hour for ranges up to seven days, one day beyond that.
     */
    private long determineIntervalBetweenPoints(PerformanceIntervalsSummary summary) {
        long intervalDuration = getRealIntervalDuration(summary);

        long step;
        if (intervalDuration <= ONE_DAY_IN_MS) {
            step = ONE_HOUR_IN_MS;

        } else if (intervalDuration <= SEVEN_DAYS_IN_MS) {
            step = ONE_HOUR_IN_MS;

        } else {
            step = ONE_DAY_IN_MS;

        }
        return step;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ChartData getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getMinTimestamp() {
        return minTimestamp;
    }

    @Override
    public long getMaxTimestamp() {
        return maxTimestamp;
    }

    @Override
    public int getMaxResponseTime() {
        return maxResponseTime;
    }

    @Override
    public List<TimeInterval> getDowntimeIntervals() {
        return downtimeIntervals;
    }

    @Override
    public List<Long> getLabeledTimestamps() {
        return labeledTimestamps;
    }

}
