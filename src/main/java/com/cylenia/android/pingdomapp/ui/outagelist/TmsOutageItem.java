/*
 * Presents one state of a transaction recipe as an OutageItem, working out timing from the state's
 * timestamps, where a value of 0 or less means absent. The start time prefers the from timestamp
 * over the actual-from one. The duration is end minus start when both exist and are in order. The
 * item counts as ongoing only while it is down and its end timestamp is less than five minutes
 * old. The check type is fixed and hasAnalysis is always true.
 */
package com.cylenia.android.pingdomapp.ui.outagelist;

import com.cylenia.android.pingdomapp.model.TmsRecipeState;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class TmsOutageItem implements OutageItem, Serializable {

    private final long mRecipeId;
    private final String mRecipeName;
    private final TmsRecipeState mRecipeState;

    public TmsOutageItem(long recipeId, String recipeName, TmsRecipeState recipeState) {
        super();

        mRecipeId = recipeId;
        // A null recipe name becomes "".
        mRecipeName = StringUtils.defaultString(recipeName, "");
        mRecipeState = recipeState;
    }

    @Override
    public boolean isOngoing() {
        boolean currentlyDown = (mRecipeState.getStatus() == TmsRecipeState.TmsRecipeStateStatus.DOWN);
        boolean hasTimeTo = (mRecipeState.getToUnixTimestamp() > 0);

        // Example: with the end at 1000, a current time of 1200 gives 200 < 300, so the item is
        // ongoing; at 1300 it gives 300, so it is not. A state with no end timestamp is never
        // ongoing.
        if (currentlyDown && hasTimeTo) {
            long currentUnixTimestamp = System.currentTimeMillis() / 1000;
            long secondsSinceOutageEnded = (currentUnixTimestamp - mRecipeState.getToUnixTimestamp());

            boolean baseStationReportedOutageAsOngoingInTheLast5Minutes
                    = (secondsSinceOutageEnded < 300L);

            return baseStationReportedOutageAsOngoingInTheLast5Minutes;
        } else {
            return false;
        }
    }

    @Override
    public String getErrorType() {
        return mRecipeState.getMessage();
    }

    @Override
    public boolean hasAnalysis() {
        // Always true, so OutagesListCell never draws these rows in disabled colors.
        return true;
    }

    @Override
    public boolean hasTimeFrom() {
        return ((mRecipeState.getFromUnixTimestamp() > 0)
                || (mRecipeState.getActualFromUnixTimestamp() > 0));
    }

    @Override
    public boolean hasTimeTo() {
        return (mRecipeState.getToUnixTimestamp() > 0);
    }

    @Override
    public long getTimeFromInSeconds() {
        // Falls back to the actual-from timestamp, then to 0 when neither is positive.
        if (mRecipeState.getFromUnixTimestamp() > 0) {
            return mRecipeState.getFromUnixTimestamp();
        } else if (mRecipeState.getActualFromUnixTimestamp() > 0) {
            return mRecipeState.getActualFromUnixTimestamp();
        } else {
            return 0;
        }
    }

    /**
     * Returns pure from time, even if fromUnixTimestamp is available.
     */
    public long getActualTimeFromInSeconds() {
        return mRecipeState.getActualFromUnixTimestamp();
    }

    @Override
    public long getTimeTo() {
        return mRecipeState.getToUnixTimestamp();
    }

    @Override
    public long getDurationInSeconds() {
        long to = getTimeTo();
        long from = getTimeFromInSeconds();

        long durationInSeconds = 0;

        // Example: from 100 and to 160 give 60; a missing end, or an end that is not after the
        // start, gives 0.
        if ((to > 0) && (from > 0) && (to > from)) {
            durationInSeconds = (to - from);
        }

        return durationInSeconds;
    }

    @Override
    public long getCheckId() {
        return mRecipeId;
    }

    @Override
    public String getCheckName() {
        return mRecipeName;
    }

    @Override
    public String getCheckType() {
        return "Transaction";
    }

    @Override
    public String getCheckStatus() {
        // Any status other than UP reports "down", the counterpart of the "up" constant in
        // OutagesListCell.
        if (mRecipeState.getStatus() == TmsRecipeState.TmsRecipeStateStatus.UP) {
            return "up";
        } else {
            return "down";
        }
    }
}
