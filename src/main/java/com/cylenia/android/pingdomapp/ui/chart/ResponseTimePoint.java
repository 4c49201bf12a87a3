/*
 * Holds one response-time sample as two longs, both in milliseconds: how long the response took
 * and when it happened.
 */
package com.cylenia.android.pingdomapp.ui.chart;

public class ResponseTimePoint extends ChartPoint {
    private long mResponseTimeInMillis;
    private long mTimeInMillis;

    public ResponseTimePoint(long responseTimeInMillis, long timeInMillis) {
        // The base coordinates are fixed at zero; only the two fields below carry the sample.
        super(0.0, 0.0);
        mResponseTimeInMillis = responseTimeInMillis;
        mTimeInMillis = timeInMillis;
    }

    public long getResponseTimeInMillis() {
        return mResponseTimeInMillis;
    }

    public long getTimeInMillis() {
        return mTimeInMillis;
    }
}
