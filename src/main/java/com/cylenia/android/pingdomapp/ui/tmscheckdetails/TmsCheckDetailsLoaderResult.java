/*
 * Bundles what one load of TMS check details produced: the recipe, its performance samples, its
 * errors, the requested time window, the range in days and a success flag. Summary figures are
 * derived once, in the constructor, and the getters only return them. Null performance or error
 * lists become empty lists, so those getters never return null. Response-time minimum, maximum and
 * mean use only samples with a positive average, and error durations are summed in seconds.
 */
package com.cylenia.android.pingdomapp.ui.tmscheckdetails;

import com.cylenia.android.pingdomapp.model.TmsRecipe;
import com.cylenia.android.pingdomapp.model.TmsRecipePerformance;

import java.util.ArrayList;
import java.util.List;

public class TmsCheckDetailsLoaderResult {

    public enum RecipeStatus {
        UP, DOWN, UNKNOWN
    }

    private long mFromUnixTimestamp;
    private long mToUnixTimestamp;
    private TmsRecipe mTmsRecipe;
    private List<TmsRecipePerformance> mTmsRecipePerformances;
    private List<TmsError> mTmsErrors;
    /**
     * These three stay 0 when there are no performance samples or none has a positive average.
     */
    private long mMinResponseTimeInMillis = 0;
    private long mMaxResponseTimeInMillis = 0;
    private long mAvgResponseTimeInMillis = 0;
    private int timeRangeInDays;
    private long mTotalErrorsDurationInSeconds;
    boolean mDidSucceed;

    public TmsCheckDetailsLoaderResult(
            TmsRecipe tmsRecipe,
            List<TmsRecipePerformance> tmsRecipePerformances,
            long fromUnixTimestamp,
            long toUnixTimestamp,
            List<TmsError> tmsErrors,
            boolean didSucceed,
            int timeRangeInDays) {

        mFromUnixTimestamp = fromUnixTimestamp;
        mToUnixTimestamp = toUnixTimestamp;
        mTmsRecipe = tmsRecipe;
        mTmsRecipePerformances = tmsRecipePerformances;
        if (mTmsRecipePerformances == null) {
            mTmsRecipePerformances = new ArrayList<TmsRecipePerformance>();
        }
        mDidSucceed = didSucceed;
        mTmsErrors = tmsErrors;
        this.timeRangeInDays = timeRangeInDays;
        if (mTmsErrors == null) {
            mTmsErrors = new ArrayList<TmsError>();
        }

        // Has to run after the null check above, because the sum iterates mTmsErrors.
        mTotalErrorsDurationInSeconds = calculateTotalErrorsDuration();

        if (mTmsRecipePerformances.size() > 0) {
            // Starting the minimum at Long.MAX_VALUE lets the first counted sample replace it,
            // while the maximum starts at 0 so any positive sample exceeds it.
            mMinResponseTimeInMillis = Long.MAX_VALUE;
            long averageResponseTimeSum = 0;
            int averagedCount = 0;

            for (TmsRecipePerformance p : mTmsRecipePerformances) {
                long avgResponseTimeInMillis = p.getAvgResponseTimeInMillis();
                // Non-positive averages are skipped entirely; e.g. averages 0, 120 and 80 give min
                // 80, max 120 and mean 200 / 2 = 100.
                if (avgResponseTimeInMillis > 0) {
                    if (avgResponseTimeInMillis < mMinResponseTimeInMillis) {
                        mMinResponseTimeInMillis = avgResponseTimeInMillis;
                    }
                    if (avgResponseTimeInMillis > mMaxResponseTimeInMillis) {
                        mMaxResponseTimeInMillis = avgResponseTimeInMillis;
                    }
                    averageResponseTimeSum += avgResponseTimeInMillis;
                    averagedCount++;
                }
            }

            if (averagedCount > 0) {
                // Integer division truncates, so samples of 100 and 101 ms average to 100.
                mAvgResponseTimeInMillis = averageResponseTimeSum / averagedCount;
            } else {
                // Without this reset the minimum would read Long.MAX_VALUE when every sample was
                // non-positive.
                mMinResponseTimeInMillis = 0;
            }
        }
    }

    /**
     * Adds up every error's duration; an empty list yields 0.
     */
    private long calculateTotalErrorsDuration() {
        // The durations for objects in TmsError are in seconds
        long sum = 0;
        for (TmsError error : mTmsErrors) {
            sum += error.getDurationInSeconds();
        }
        return sum;
    }

    public boolean didSucceed() {
        return mDidSucceed;
    }

    public int getTimeRangeInDays() {
        return timeRangeInDays;
    }

    public long getFromUnixTimestamp() {
        return mFromUnixTimestamp;
    }

    public long getToUnixTimestamp() {
        return mToUnixTimestamp;
    }

    public TmsRecipe getRecipe() {
        return mTmsRecipe;
    }

    public List<TmsRecipePerformance> getTmsRecipePerformances() {
        return mTmsRecipePerformances;
    }

    public List<TmsError> getTmsErrors() {
        return mTmsErrors;
    }

    public long getMinResponseTimeInMillis() {
        return mMinResponseTimeInMillis;
    }

    public long getMaxResponseTimeInMillis() {
        return mMaxResponseTimeInMillis;
    }

    public long getAvgResponseTimeInMillis() {
        return mAvgResponseTimeInMillis;
    }

    public long getTotalErrorsDurationInSeconds() {
        return mTotalErrorsDurationInSeconds;
    }
}
