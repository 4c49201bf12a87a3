/*
 * Abstract source of chart data: points, a response-time maximum, a timestamp window, downtime
 * intervals and label timestamps. Subclasses define the window through getMinTimestamp and
 * getMaxTimestamp. The package-private trim helpers read that window and edit the given lists in
 * place, so the window must be ready before they run.
 */
package com.cylenia.android.pingdomapp.ui.chart2.adapter;

import com.cylenia.android.pingdomapp.ui.chart2.ChartData;
import com.cylenia.android.pingdomapp.ui.chart2.TimeInterval;

import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class BaseChartDataAdapter {
    static final long ONE_HOUR_IN_MS = TimeUnit.HOURS.toMillis(1);
    static final long ONE_DAY_IN_MS = TimeUnit.DAYS.toMillis(1);
    static final long SIX_DAYS_IN_MS = TimeUnit.DAYS.toMillis(6);
    static final long SEVEN_DAYS_IN_MS = TimeUnit.DAYS.toMillis(7);
    static final long THIRTY_DAYS_IN_MS = TimeUnit.DAYS.toMillis(30);

    public abstract int getItemCount();

    public abstract ChartData getItemAt(int position);

    public abstract int getMaxResponseTime();

    public abstract long getMinTimestamp();

    public abstract long getMaxTimestamp();

    public abstract List<TimeInterval> getDowntimeIntervals();

    public abstract List<Long> getLabeledTimestamps();


    /**
     * Removes each item whose timestamp lies outside the inclusive window; decrementing idx after
     * a removal keeps the loop from skipping the element that shifts into the freed slot.
     */
    void trimOutsideItems(List<ChartData> items) {
        long minTimestamp = getMinTimestamp();
        long maxTimestamp = getMaxTimestamp();

        for (int idx = 0; idx < items.size(); idx++) {
            ChartData item = items.get(idx);
            if (item.getTimestamp() > maxTimestamp || item.getTimestamp() < minTimestamp) {
                items.remove(idx);
                idx--;
            }
        }
    }

    /**
     * Drops intervals entirely outside the window and clips the rest by mutating the interval
     * objects, e.g. window 100–200 turns 50–150 into 100–150.
     */
    void trimOutsideDowntimeIntervals(List<TimeInterval> intervals) {
        long minTimestamp = getMinTimestamp();
        long maxTimestamp = getMaxTimestamp();

        for (int idx = 0; idx < intervals.size(); idx++) {
            TimeInterval interval = intervals.get(idx);
            if (interval.getStart() > maxTimestamp || interval.getEnd() < minTimestamp) {
                intervals.remove(idx);
                idx--;
            } else {
                if (interval.getStart() < minTimestamp) {
                    interval.setStart(minTimestamp);
                }
                if (interval.getEnd() > maxTimestamp) {
                    interval.setEnd(maxTimestamp);
                }
            }
        }
    }

}
