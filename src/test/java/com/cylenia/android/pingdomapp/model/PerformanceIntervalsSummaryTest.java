/*
 * Checks that PerformanceIntervalsSummary counts an hourly interval whose average response time is
 * null as 0 in its minimum, maximum and overall average.
 */
package com.cylenia.android.pingdomapp.model;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class PerformanceIntervalsSummaryTest {

    @Test
    public void anIntervalWithoutAnAverageResponseTimeCountsAsZero() {
        PerformanceIntervalsSummary summary = new PerformanceIntervalsSummary(PerformanceIntervalsSummary.Resolution.Hour,
                Arrays.asList(interval(0, 300), interval(3600, null), interval(7200, 100)), 0, 10800);
        assertEquals(0, summary.getMinAvgResponseTimeInMillis());
        assertEquals(300, summary.getMaxAvgResponseTimeInMillis());
        assertEquals(133, summary.getOverallAvgResponseTimeInMillis());
    }

    private static PerformanceInterval interval(int start, Integer avgResponseTime) {
        return new PerformanceInterval.Builder().startTime(start).avgResponseTime(avgResponseTime).build();
    }
}
