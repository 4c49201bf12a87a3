/*
 * Stores three long values given once at construction (a start timestamp, a revision and an
 * average response time in milliseconds) and exposes them only through getters, with no checks on
 * their ranges.
 */
package com.cylenia.android.pingdomapp.model;

public class TmsRecipePerformance {

    private final long mStartUnixTimestamp;
    private final long mRevision;
    private final long mAvgResponseTimeInMillis;

    public TmsRecipePerformance(
            long startUnixTimestamp,
            long revision,
            long avgResponseTimeInMillis) {

        this.mStartUnixTimestamp = startUnixTimestamp;
        this.mRevision = revision;
        this.mAvgResponseTimeInMillis = avgResponseTimeInMillis;
    }

    public long getStartUnixTimestamp() {
        return mStartUnixTimestamp;
    }

    public long getRevision() {
        return mRevision;
    }

    public long getAvgResponseTimeInMillis() {
        return mAvgResponseTimeInMillis;
    }

}
