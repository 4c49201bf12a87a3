/*
 * Holds one state record for a recipe: an UP, DOWN or UNKNOWN status, from and to timestamps, a
 * revision, a message and an error step. All of these are set once in the constructor and read
 * through getters.
 */
package com.cylenia.android.pingdomapp.model;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * Every field is an enum, a long or a String, all of which are serializable types.
 */
public class TmsRecipeState implements Serializable {

    private final TmsRecipeStateStatus mStatus;
    private final long mToUnixTimestamp;
    private final long mRevision;
    private final long mActualFromUnixTimestamp;
    private final long mFromUnixTimestamp;
    private final String mMessage;
    private final long mErrorStep;

    public enum TmsRecipeStateStatus {
        DOWN, UP, UNKNOWN;
    }

    public TmsRecipeState(
            TmsRecipeStateStatus status,
            long toUnixTimestamp,
            long revision,
            long actualFromUnixTimestamp,
            long fromUnixTimestamp,
            String message,
            long errorStep) {

        this.mStatus = status;
        this.mToUnixTimestamp = toUnixTimestamp;
        this.mRevision = revision;
        this.mActualFromUnixTimestamp = actualFromUnixTimestamp;
        this.mFromUnixTimestamp = fromUnixTimestamp;
        // Only the message is defaulted, so null becomes an empty string; a null status is stored
        // as is.
        this.mMessage = StringUtils.defaultString(message, "");
        this.mErrorStep = errorStep;
    }

    public TmsRecipeStateStatus getStatus() {
        return mStatus;
    }

    public long getToUnixTimestamp() {
        return mToUnixTimestamp;
    }

    public long getRevision() {
        return mRevision;
    }

    public long getActualFromUnixTimestamp() {
        return mActualFromUnixTimestamp;
    }

    public long getFromUnixTimestamp() {
        return mFromUnixTimestamp;
    }

    public String getMessage() {
        return mMessage;
    }

    public long getErrorStep() {
        return mErrorStep;
    }

}
