/*
 * Holds one outage as a description with start and end UNIX seconds, and derives from them its
 * duration and whether it is still going on.
 */
package com.cylenia.android.pingdomapp.ui.tmscheckdetails;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents an error event
 */
public class TmsError {

    private String mDescription;
    private long mStartUnixTimestamp;
    private long mEndUnixTimestamp;

    public TmsError(String description, long startUnixTimestamp, long endUnixTimestamp) {
        // A null description becomes an empty string.
        mDescription = StringUtils.defaultString(description, "");
        mStartUnixTimestamp = startUnixTimestamp;
        mEndUnixTimestamp = endUnixTimestamp;
    }

    public String getDescription() {
        return mDescription;
    }

    public long getStartUnixTimestamp() {
        return mStartUnixTimestamp;
    }

    public long getEndUnixTimestamp() {
        return mEndUnixTimestamp;
    }

    public long getDurationInSeconds() {
        // Start 100 and end 160 give 60; an end at or before the start gives 0, never a negative
        // value.
        return mEndUnixTimestamp > mStartUnixTimestamp? mEndUnixTimestamp - mStartUnixTimestamp : 0;
    }

    public boolean isCurrentlyDown() {
        // An error that ended less than 60 seconds before now, such as 30 seconds ago, counts as
        // still down.
        return (System.currentTimeMillis() / 1000L) - mEndUnixTimestamp < 60;
    }
}
