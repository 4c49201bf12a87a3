/*
 * Holds one monitoring interval's start time, average response time, and up, down and unmonitored
 * durations as immutable Integers, any of which may be null. Values are gathered through the
 * chained Builder and copied into a new instance by build(), and the getters hand them back
 * unchanged. Two nested comparators order intervals by start timestamp or by average response
 * time, and PerformanceIntervalsSummary passes them to Collections.min and max.
 */
package com.cylenia.android.pingdomapp.model;

import java.util.Comparator;

/**
 * Immutable model class for performance intervals
 */
public class PerformanceInterval {

    private final Integer mStartTimestamp;       // timestamp of the first check in an interval (epoch seconds)
    /**
     * Each of these stays null when the matching Builder setter is never called, and the getter
     * then returns null.
     */
    private final Integer mAvgResponseTimeInMillis;
    private final Integer mUptimeInSeconds;
    private final Integer mDowntimeInSeconds;
    private final Integer mUnmonitoredTimeInSeconds;

    /**
     * Builder for {@link PerformanceInterval} instances
     */
    public static class Builder {
        /**
         * Builder state starts as null and can be set in any order; calling a setter twice keeps
         * the last value.
         */
        private Integer startTime;
        private Integer avgResponseTime;
        private Integer uptime;
        private Integer downtime;
        private Integer unmonitoredTime;

        public Builder() {}

        /**
         * Each setter returns this builder so calls can be chained, e.g. new
         * Builder().startTime(t).uptime(u).build().
         */
        public Builder startTime(Integer startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder avgResponseTime(Integer avgResponseTime) {
            this.avgResponseTime = avgResponseTime;
            return this;
        }

        public Builder uptime(Integer uptime) {
            this.uptime = uptime;
            return this;
        }

        public Builder downtime(Integer downtime) {
            this.downtime = downtime;
            return this;
        }

        public Builder unmonitoredTime(Integer unmonitoredTime) {
            this.unmonitoredTime = unmonitoredTime;
            return this;
        }

        /**
         * May be called more than once; each call returns a new instance holding the builder's
         * values at that moment, so later setter calls don't change instances already built.
         */
        public PerformanceInterval build() {
            return new PerformanceInterval(this);
        }
    }

    private PerformanceInterval() {
        mStartTimestamp = null;
        mAvgResponseTimeInMillis = null;
        mUptimeInSeconds = null;
        mDowntimeInSeconds = null;
        mUnmonitoredTimeInSeconds = null;
    }

    private PerformanceInterval(PerformanceInterval.Builder builder) {
        mStartTimestamp = builder.startTime;
        mAvgResponseTimeInMillis = builder.avgResponseTime;
        mUptimeInSeconds = builder.uptime;
        mDowntimeInSeconds = builder.downtime;
        mUnmonitoredTimeInSeconds = builder.unmonitoredTime;
    }

    public Integer getStartTimestamp() {
        return mStartTimestamp;
    }

    public Integer getAvgResponseTimeInMillis() {
        return mAvgResponseTimeInMillis;
    }

    public Integer getUptimeInSeconds() {
        return mUptimeInSeconds;
    }

    public Integer getDowntimeInSeconds() {
        return mDowntimeInSeconds;
    }

    public Integer getUnmonitoredTimeInSeconds() {
        return mUnmonitoredTimeInSeconds;
    }

    /**
     * Compares {@link PerformanceInterval} instances by start time
     * <p />
     * Used for computing and storing min/max timestamp of collections
     * of {@link PerformanceInterval} instances.
     */
    public static class StartTimeComparator implements Comparator<PerformanceInterval> {

        @Override
        public int compare(PerformanceInterval performanceInterval1, PerformanceInterval performanceInterval2) {
            // Both start timestamps must be non-null, since < unboxes them; equality goes through
            // intValue() because == on two Integer objects would compare references rather than
            // values.
            return performanceInterval1.mStartTimestamp <
                    performanceInterval2.mStartTimestamp ? -1 : (performanceInterval1.mStartTimestamp.intValue() ==
                    performanceInterval2.mStartTimestamp.intValue() ? 0 : 1);
        }
    }

    /**
     * Compares {@link PerformanceInterval} instances by average response time
     * <p />
     * Used for computing and storing min/max response time of collections of {@link PerformanceInterval} instances.
     */
    public static class AvgResponseTimeComparator implements Comparator<PerformanceInterval> {

        @Override
        public int compare(PerformanceInterval performanceInterval1, PerformanceInterval performanceInterval2) {
            // an interval without an average response time counts as 0, as in PerformanceIntervalsSummary
            int avgResponseTime1 = performanceInterval1.mAvgResponseTimeInMillis != null ? performanceInterval1.mAvgResponseTimeInMillis : 0;
            int avgResponseTime2 = performanceInterval2.mAvgResponseTimeInMillis != null ? performanceInterval2.mAvgResponseTimeInMillis : 0;
            // Example: 120 against 80 returns 1, while a null time against 0 returns 0, so those
            // two intervals rank as equal.
            return avgResponseTime1 < avgResponseTime2 ? -1 : (avgResponseTime1 == avgResponseTime2 ? 0 : 1);
        }
    }
}
