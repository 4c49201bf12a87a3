/*
 * Builds chart data from a response-time summary of sampled points plus a list of error periods.
 * Errors are first merged into non-overlapping spans sorted by start. The points are then walked
 * in order: each error edge falling between two points is inserted as a zero-height item, and
 * points inside an error are drawn at zero. Bar widths are set only after all items exist, so the
 * inserted items shorten their neighbours. The window, labels and dots are bucketed at one and
 * seven days, and the label and dot steps read the window back through the getters.
 */
package com.cylenia.android.pingdomapp.ui.chart2.adapter;

import com.cylenia.android.pingdomapp.model.ResponseTimeSummary;
import com.cylenia.android.pingdomapp.ui.chart.ResponseTimePoint;
import com.cylenia.android.pingdomapp.ui.chart2.ChartData;
import com.cylenia.android.pingdomapp.ui.chart2.TimeInterval;
import com.cylenia.android.pingdomapp.ui.tmscheckdetails.TmsError;
import com.cylenia.android.pingdomapp.utility.TimeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ResponseTimeSummaryAdapter extends BaseChartDataAdapter{
    private static final String TAG = ResponseTimeSummaryAdapter.class.getSimpleName();

    /**
     * Used to sort the merged errors and to find the smallest start within a merge group.
     */
    private static final Comparator<TimeInterval> START_TIME_INTERVAL_COMPARATOR = (first, second) -> Long.compare(first.getStart(), second.getStart());
    private static final Comparator<TimeInterval> END_TIME_INTERVAL_COMPARATOR = (first, second) -> Long.compare(first.getEnd(), second.getEnd());
    /**
     * Used only to pick the item with the largest response time.
     */
    private static final Comparator<ChartData> RESPONSE_TIME_CHART_COMPARATOR = (c1, c2) -> c1.getResponseTime() - c2.getResponseTime();

    /**
     * Merged error spans in ms, kept pairwise non-overlapping and sorted by start; they are also
     * what getDowntimeIntervals returns.
     */
    private final List<TimeInterval> errorIntervals;
    private final List<ChartData> items;
    private final List<Long> labeledTimestamps;
    private final int maxResponseTime;

    private long minTimestamp;
    private long maxTimestamp;

    public ResponseTimeSummaryAdapter(ResponseTimeSummary summary, List<TmsError> errors) {
        minTimestamp = calculateMinTimestamp(summary);
        maxTimestamp = calculateMaxTimestamp(minTimestamp, summary);
        // Errors must be built before items, because building the items zeroes points against
        // them.
        errorIntervals = buildErrorIntervals(errors);
        items = buildItems(summary, errorIntervals);
        labeledTimestamps = createLabeledTimestamps(summary);
        // Taken over all built items, where points inside errors are already zero, and before
        // trimOutsideItems runs; an empty list gives 0, since Collections.max throws on an empty
        // collection.
        maxResponseTime = items.isEmpty() ? 0 : Collections.max(items, RESPONSE_TIME_CHART_COMPARATOR).getResponseTime();
        // Widths are set once every edge item exists, so each width spans to the very next item,
        // whether it was inserted or not.
        calculateAndSetItemDurations(summary, items);
        trimOutsideItems(items);
        trimOutsideDowntimeIntervals(errorIntervals);
        markDots(items, summary);
    }

    /**
     * When the summary's start-to-end time is exactly six days, the window starts at its start
     * time; otherwise it starts at the earlier of that time and the interval start rounded down to
     * its hour.
     */
    private long calculateMinTimestamp(ResponseTimeSummary summary) {
        long intervalDuration = getIntervalDuration(summary);
        long minTimestamp;

        if (intervalDuration == SIX_DAYS_IN_MS) {
            minTimestamp = summary.getStartTimeMillis();

        } else {
            long correctedIntervalStart = TimeUtils.getStartOfHour(summary.getIntervalStartTimestamp());
            minTimestamp = Math.min(summary.getStartTimeMillis(), correctedIntervalStart);
        }

        return minTimestamp;
    }

    private long calculateMaxTimestamp(long minTimestamp, ResponseTimeSummary summary) {
        return minTimestamp + getCorrectedIntervalDuration(summary);
    }

    /**
     * Rounds the interval length up to a fixed window of one, seven or thirty days.
     */
    private long getCorrectedIntervalDuration(ResponseTimeSummary summary) {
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
     * Uses the summary's start and end times, while getRealIntervalDuration uses its interval
     * bounds. This one drives the six-day window rule and the last bar's width; the other drives
     * the window length, steps, labels and dots.
     */
    private long getIntervalDuration(ResponseTimeSummary summary) {
        return summary.getEndTimeMillis() - summary.getStartTimeMillis();
    }

    private long getRealIntervalDuration(ResponseTimeSummary summary) {
        return summary.getIntervalEndTimestamp() - summary.getIntervalStartTimestamp();
    }

    /**
     * Example with points at 0 (100 ms), 60000 (120 ms) and 120000 (130 ms) and an error [30000,
     * 90000]: the first point keeps 100, a zero goes in at 30000, the point at 60000 becomes zero,
     * a zero goes in at 90000, and 120000 keeps 130.
     */
    private List<ChartData> buildItems(ResponseTimeSummary summary, List<TimeInterval> errorIntervals) {
        List<ChartData> result = new ArrayList<>();

        ResponseTimePoint[] points = summary.getPoints();

        Long lastTimestamp = null;
        if (points != null) {
            for (ResponseTimePoint point : points) {
                long timestamp = point.getTimeInMillis();
                // For each later point, only error spans touching the gap since the previous point
                // are examined.
                if (lastTimestamp != null) {
                    boolean added = false;
                    boolean belongsToErrorInterval = false;

                    List<TimeInterval> intersectedErrors = findIntersections(errorIntervals, lastTimestamp, timestamp);
                    if (intersectedErrors.size() != 0) {
                        for (int errIdx = 0; errIdx < intersectedErrors.size(); errIdx++) {
                            TimeInterval errorInterval = intersectedErrors.get(errIdx);

                            // An error starting after the previous point and at or before this one
                            // adds a zero item at its start; if it starts exactly at this point,
                            // added stops the point's own value being listed at the same time.
                            if (errorInterval.getStart() > lastTimestamp && errorInterval.getStart() <= timestamp) {
                                if (errorInterval.getStart() == timestamp) {
                                    added = true;
                                }

                                result.add(new ChartData(0, errorInterval.getStart(), null, false));
                            }

                            // Same for an error ending within the gap; when an error both starts
                            // and ends here, its start item comes before its end item.
                            if (errorInterval.getEnd() > lastTimestamp && errorInterval.getEnd() <= timestamp) {
                                if (errorInterval.getEnd() == timestamp) {
                                    added = true;
                                }

                                result.add(new ChartData(0, errorInterval.getEnd(), null, false));
                            }

                            // Only points strictly inside an error are zeroed; a point exactly on
                            // an edge is covered by the edge item instead.
                            if (timestamp > errorInterval.getStart() && timestamp < errorInterval.getEnd()) {
                                belongsToErrorInterval = true;
                            }

                            // An error lying entirely within this gap is dropped from the local
                            // list only, leaving errorIntervals unchanged; errIdx steps back so
                            // the next entry is not skipped.
                            if (errorInterval.getStart() > lastTimestamp && errorInterval.getStart() <= timestamp
                                    && errorInterval.getEnd() > lastTimestamp && errorInterval.getEnd() <= timestamp) {
                                intersectedErrors.remove(errIdx);
                                errIdx--;
                            }
                        }
                    }

                    // A normal point keeps its response time, a point inside an error becomes
                    // zero, and a point on an error edge adds nothing more, since an edge item
                    // already sits at its time.
                    if (!added && !belongsToErrorInterval) {
                        result.add(new ChartData((int) point.getResponseTimeInMillis(), timestamp, null, false));
                    } else if (belongsToErrorInterval) {
                        result.add(new ChartData(0, timestamp, null, false));
                    }

                } else if (isBelongToInterval(errorIntervals, timestamp)) {
                    result.add(new ChartData(0, timestamp, null, false));

                } else {
                    result.add(new ChartData((int) point.getResponseTimeInMillis(), timestamp, null, false));
                }

                lastTimestamp = timestamp;
            }
        }

        return result;
    }

    /**
     * Merges each error with every existing span it touches, edges included, and replaces them
     * with one span covering them all; spans [10,20] and [30,40] plus an error [15,35] become
     * [10,40]. Error times arrive in seconds and are stored in ms.
     */
    private List<TimeInterval> buildErrorIntervals(List<TmsError> errors) {
        List<TimeInterval> intervals = new ArrayList<>();

        for (TmsError error : errors) {
            long start = error.getStartUnixTimestamp() * 1000L;
            long end = error.getEndUnixTimestamp() * 1000L;

            List<TimeInterval> intersections = findIntersections(intervals, start, end);
            if (intersections.size() != 0) {
                long minStart = findMinStart(intersections);
                long maxEnd = findMaxEnd(intersections);
                intervals.removeAll(intersections);
                intervals.add(new TimeInterval(Math.min(start, minStart), Math.max(end, maxEnd)));

            } else {
                intervals.add(new TimeInterval(start, end));
            }
        }
        // The errors come newest first, and merged ones are added last: the chart's points go in time order
        Collections.sort(intervals, START_TIME_INTERVAL_COMPARATOR);

        return intervals;
    }

    /**
     * Inclusive overlap test: the span contains start, contains end, or lies within [start, end].
     * Touching endpoints count, so [10,20] matches [20,25].
     */
    private List<TimeInterval> findIntersections(Collection<TimeInterval> intervals, long start, long end) {
        List<TimeInterval> result = new ArrayList<>();

        for (TimeInterval interval : intervals) {
            if ((start >= interval.getStart() && start <= interval.getEnd()) ||
                    (end >= interval.getStart() && end <= interval.getEnd()) ||
                    (start <= interval.getStart() && end >= interval.getEnd())) {
                result.add(interval);
            }
        }

        return result;
    }

    /**
     * Inclusive at both ends, unlike the strict inside test applied to later points.
     */
    private boolean isBelongToInterval(Collection<TimeInterval> intervals, long timestamp) {
        boolean result = false;

        for (TimeInterval interval : intervals) {
            if (timestamp >= interval.getStart() && timestamp <= interval.getEnd()) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Only called with a non-empty list, which Collections.min and Collections.max require.
     */
    private long findMinStart(List<TimeInterval> intervals) {
        return Collections.min(intervals, START_TIME_INTERVAL_COMPARATOR).getStart();
    }

    private long findMaxEnd(List<TimeInterval> intervals) {
        return Collections.max(intervals, END_TIME_INTERVAL_COMPARATOR).getEnd();
    }

    /**
     * Each item spans to the next item's time. The last one gets its width from
     * determineIntervalBetweenPoints, which runs only when items is non-empty, so points exist and
     * that division has a non-zero divisor.
     */
    private void calculateAndSetItemDurations(ResponseTimeSummary summary, List<ChartData> items) {
        for (int idx = 0; idx < items.size(); idx++) {
            ChartData item = items.get(idx);

            if (idx < items.size() - 1) {
                ChartData nextItem = items.get(idx + 1);
                item.setDuration(nextItem.getTimestamp() - item.getTimestamp());
            } else {
                item.setDuration(determineIntervalBetweenPoints(summary));
            }
        }
    }

    /**
     * Ranges up to one day or over seven days dot every item, error-edge items included; middle
     * ranges dot only items landing exactly a whole number of days after the window start.
     */
    private void markDots(List<ChartData> items, ResponseTimeSummary summary) {
        long step = determineTimeStep(summary);
        long intervalDuration = getRealIntervalDuration(summary);

        if (intervalDuration <= ONE_DAY_IN_MS || intervalDuration > SEVEN_DAYS_IN_MS) {
            for (ChartData data : items) {
                data.setDotted(true);
            }
        } else {
            Set<Long> dottedTimestamps = new HashSet<>();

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
     * Short and long ranges label every step after the window start; middle ranges label odd day
     * steps only, so a seven-day window gets labels at days 1, 3, 5 and 7.
     */
    private List<Long> createLabeledTimestamps(ResponseTimeSummary summary) {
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
     * Hourly only up to one day; both longer buckets step by one day.
     */
    private long determineTimeStep(ResponseTimeSummary summary) {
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
     * Average point spacing over the summary's start-to-end time picks the width: two hours or
     * less gives hourly, otherwise daily. Seven days over 168 points is one hour, so hourly; over
     * 7 points it is one day, so daily.
     */
    private long determineIntervalBetweenPoints(ResponseTimeSummary summary) {
        long intervalDuration = getIntervalDuration(summary);
        int numberOfPoints = summary.getPoints().length;

        long durationBetweenPoints = intervalDuration / numberOfPoints;
        long step;
        if (durationBetweenPoints <= ONE_HOUR_IN_MS * 2) {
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

    /**
     * The merged error spans are served as the chart's downtime.
     */
    @Override
    public List<TimeInterval> getDowntimeIntervals() {
        return errorIntervals;
    }

    @Override
    public List<Long> getLabeledTimestamps() {
        return labeledTimestamps;
    }

}
