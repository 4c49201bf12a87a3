/*
 * Loads, off the main thread, the details of one transaction check: its recipe, its response-time
 * performance over a window ending when the loader is built, and the DOWN periods turned into
 * errors. loadInBackground runs the three retrievals in order because the error query takes its
 * time range from a summary built over the performance list. Any CyleniaApiException anywhere
 * replaces all three results with empty values and a failed flag. Results stay in fields so
 * onStartLoading can hand them back without a new request until onReset clears them.
 */
package com.cylenia.android.pingdomapp.ui.tmscheckdetails;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.cylenia.android.pingdomapp.com.CyleniaApiException;
import com.cylenia.android.pingdomapp.com.TmsRecipeDetailsRetriever;
import com.cylenia.android.pingdomapp.com.TmsRecipePerformanceSummaryRetriever;
import com.cylenia.android.pingdomapp.com.TmsRecipeStatesRetriever;
import com.cylenia.android.pingdomapp.model.PerformanceInterval;
import com.cylenia.android.pingdomapp.model.PerformanceIntervalsSummary;
import com.cylenia.android.pingdomapp.model.ResponseTimeSummary;
import com.cylenia.android.pingdomapp.model.TmsRecipe;
import com.cylenia.android.pingdomapp.model.TmsRecipePerformance;
import com.cylenia.android.pingdomapp.model.TmsRecipeState;
import com.cylenia.android.pingdomapp.utility.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TmsCheckDetailsLoader extends AsyncTaskLoader<TmsCheckDetailsLoaderResult> {

    private static final String TAG = TmsCheckDetailsLoader.class.getSimpleName();

    private long mRecipeId;
    private String mUsername;
    private String mPassword;
    private long mAccountId;
    private int mTimeRangeInDays;
    private TmsRecipe mTmsRecipe;
    /**
     * Both window bounds are in UNIX seconds and fixed in the constructor, so every reload of this
     * loader queries the same window rather than one ending at the reload time.
     */
    private long mToUnixTimestamp;
    private long mFromUnixTimestamp;
    private List<TmsRecipePerformance> mTmsRecipePerformances;
    private List<TmsError> mTmsErrors;
    /**
     * Stays false until a load finishes all three retrievals without an API exception.
     */
    private boolean mDidSucceed;

    public TmsCheckDetailsLoader(Context context, long recipeId, String userName, String password, long accountId, int timeRangeInDays) {
        super(context);
        mRecipeId = recipeId;
        // Credentials are turned from null into empty strings, so the retrievers always receive a
        // string.
        mUsername = StringUtils.defaultString(userName, "");
        mPassword = StringUtils.defaultString(password, "");
        mAccountId = accountId;
        // The range sets the window start computed below, for example 30 days puts the start 30
        // day-lengths before now, and it chooses hourly or daily data points.
        mTimeRangeInDays = timeRangeInDays;

        // Let UNIX timestamp of range-end = now
        mToUnixTimestamp = System.currentTimeMillis() / 1000L;

        // Calculate UNIX timestamp of range-start
        mFromUnixTimestamp = mToUnixTimestamp - (mTimeRangeInDays * TimeUtils.SECONDS_IN_DAY);
    }

    @Override
    public TmsCheckDetailsLoaderResult loadInBackground() {
        try {
            // Retrieve the basic check and transaction stats
            mTmsRecipe = retrieveTmsRecipeDetails();
            // Must run before retrieveTmsErrors, which needs this list to work out the window for
            // the states query.
            mTmsRecipePerformances = retrieveTmsRecipePerformances();
            mTmsErrors = retrieveTmsErrors(mTmsRecipePerformances);

            mDidSucceed = true;

        } catch (CyleniaApiException apiException) {
            // Failure leaves the recipe null but the lists empty, so the result never carries null
            // lists, while onStartLoading still sees a null recipe and loads again on the next
            // start.
            mTmsRecipe = null;
            mTmsRecipePerformances = new ArrayList<TmsRecipePerformance>();
            mTmsErrors = new ArrayList<TmsError>();

            mDidSucceed = false;
        }

        // A result is returned on both paths; the window bounds and range let the receiver label
        // the data even after a failure.
        return new TmsCheckDetailsLoaderResult(mTmsRecipe, mTmsRecipePerformances, mFromUnixTimestamp,
                mToUnixTimestamp, mTmsErrors, mDidSucceed, mTimeRangeInDays);
    }

    private TmsRecipe retrieveTmsRecipeDetails() throws CyleniaApiException {
        // The recipe itself is fetched without any time window.
        TmsRecipeDetailsRetriever recipeDetailsRetriever = new TmsRecipeDetailsRetriever(mRecipeId, mUsername,
                mPassword, mAccountId);
        return recipeDetailsRetriever.retrieve();
    }

    private List<TmsRecipePerformance> retrieveTmsRecipePerformances() throws CyleniaApiException {
        TmsRecipePerformanceSummaryRetriever tmsRecipePerformanceSummaryRetriever = new TmsRecipePerformanceSummaryRetriever(
                mUsername, mPassword, mAccountId);
        tmsRecipePerformanceSummaryRetriever.setTmsRecipeId(mRecipeId);
        tmsRecipePerformanceSummaryRetriever.setFromUnixTimestamp(mFromUnixTimestamp);
        tmsRecipePerformanceSummaryRetriever.setToUnixTimestamp(mToUnixTimestamp);
        // Use hourly resolution if the time range is a week or less, or daily otherwise
        if (mTimeRangeInDays <= 7) {
            // A range of exactly 7 days still gets hourly points here; 8 days or more switch to
            // daily.
            tmsRecipePerformanceSummaryRetriever
                    .setResolution("hour");
        } else {
            tmsRecipePerformanceSummaryRetriever
                    .setResolution("day");
        }
        return tmsRecipePerformanceSummaryRetriever.retrieve();
    }

    private List<TmsError> retrieveTmsErrors(List<TmsRecipePerformance> recipePerformances)
            throws CyleniaApiException {
        // Summarize the performance data to get the time range for the recipe states query
        ResponseTimeSummary timeRange = responseTimeSummary(recipePerformances, mFromUnixTimestamp, mToUnixTimestamp);

        TmsRecipeStatesRetriever tmsRecipeStatesRetriever = new TmsRecipeStatesRetriever(mUsername, mPassword,
                mAccountId);
        tmsRecipeStatesRetriever.setTmsRecipeId(mRecipeId);
        // The states window comes from the summary's start and end, converted from milliseconds
        // back to UNIX seconds, not directly from the loader's own bounds.
        tmsRecipeStatesRetriever.setFromUnixTimestamp(TimeUtils.toUnixTime(timeRange.getStartTimeMillis()));
        tmsRecipeStatesRetriever.setToUnixTimestamp(TimeUtils.toUnixTime(timeRange.getEndTimeMillis()));
        List<TmsRecipeState> tmsRecipeStates = tmsRecipeStatesRetriever.retrieve();
        List<TmsError> tmsErrors = tmsErrorsFromTmsRecipeStates(tmsRecipeStates);
        sortTmsErrorsByStartTimeInDescendingOrder(tmsErrors);
        return tmsErrors;
    }

    private ResponseTimeSummary responseTimeSummary(List<TmsRecipePerformance> recipePerformances,
                                                    long fromTimeStamp, long toTimeStamp) {
        List<PerformanceInterval> intervals = intervalsFromTmsRecipePerformances(recipePerformances);

        PerformanceIntervalsSummary.Resolution resolution = PerformanceIntervalsSummary.Resolution.Day;
        // The difference is in seconds, so only ranges strictly shorter than 7 days get Hour
        // below; 3 days gives Hour, while 7 or 30 days keep Day.
        long range = toTimeStamp - fromTimeStamp;
        // If the time range is shorter than a week, set the resolution to hourly rather than daily.
        if (range < 7L * TimeUtils.SECONDS_IN_DAY) {
            resolution = PerformanceIntervalsSummary.Resolution.Hour;
        }
        // The summary takes the bounds as int seconds, so the long timestamps are narrowed here.
        PerformanceIntervalsSummary intervalsSummary = new PerformanceIntervalsSummary(resolution, intervals, (int) fromTimeStamp, (int) toTimeStamp);
        return new ResponseTimeSummary(intervalsSummary);
    }

    private List<PerformanceInterval> intervalsFromTmsRecipePerformances(List<TmsRecipePerformance> recipePerformances) {
        List<PerformanceInterval> intervals = new ArrayList<PerformanceInterval>();
        for (TmsRecipePerformance p : recipePerformances) {
            // Only each point's start time and average response time are carried over, both
            // narrowed to int.
            PerformanceInterval pi = new PerformanceInterval.Builder()
                    .startTime((int) p.getStartUnixTimestamp())
                    .avgResponseTime((int) p.getAvgResponseTimeInMillis())
                    .build();
            intervals.add(pi);
        }
        return intervals;
    }

    private List<TmsError> tmsErrorsFromTmsRecipeStates(List<TmsRecipeState> states) {
        List<TmsError> errors = new ArrayList<TmsError>();
        for (TmsRecipeState state : states) {
            // Only DOWN states with a start and an end timestamp become errors
            if (canCreateTmsError(state)) {
                // Create a TmsError object with the details from the recipe state
                long timeFrom = state.getFromUnixTimestamp();
                // If the fromUnixTimestamp is 0, use the actualFromUnixTimestamp
                if (timeFrom == 0) {
                    // The fallback is safe to take because canCreateTmsError only accepts states
                    // where at least one of the two start stamps is positive.
                    timeFrom = state.getActualFromUnixTimestamp();
                }
                // The end stamp is always positive here, so the error has a known end.
                errors.add(new TmsError(state.getMessage(), timeFrom, state.getToUnixTimestamp()));
            }
        }
        return errors;
    }

    private boolean canCreateTmsError(TmsRecipeState state) {
        // A state is accepted only if it is DOWN, has a positive from or actual-from stamp, and a
        // positive to stamp; a DOWN state with from 0, actual-from 1200 and to 1500 passes, but
        // one with to 0 is skipped.
        return state.getStatus() == TmsRecipeState.TmsRecipeStateStatus.DOWN &&
                (state.getFromUnixTimestamp() > 0 || state.getActualFromUnixTimestamp() > 0) &&
                state.getToUnixTimestamp() > 0;
    }

    private void sortTmsErrorsByStartTimeInDescendingOrder(List<TmsError> tmsErrors) {
        // Newest error first: a start of 2000 sorts before 1000; Collections.sort is stable, so
        // errors with equal starts keep the order the states arrived in.
        Collections.sort(tmsErrors, new Comparator<TmsError>() {
            @Override
            public int compare(TmsError lhs, TmsError rhs) {
                if (lhs.getStartUnixTimestamp() > rhs.getStartUnixTimestamp()) {
                    return -1;
                } else if (lhs.getStartUnixTimestamp() < rhs.getStartUnixTimestamp()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    @Override
    public void deliverResult(TmsCheckDetailsLoaderResult result) {
        // A result that finishes after the loader was reset is dropped instead of delivered.
        if (isReset()) {
            return;
        }

        super.deliverResult(result);
    }

    @Override
    protected void onStartLoading() {
        // if we already have valid data, simply deliver it
        if (mTmsRecipe == null || mTmsRecipePerformances == null || mTmsErrors == null) {
            // Any missing piece, including the null recipe left by a failed load, triggers a full
            // reload of all three retrievals.
            forceLoad();
        } else {
            // Cached data is repackaged with the original window, so no request is made and the
            // time range does not move.
            deliverResult(new TmsCheckDetailsLoaderResult(mTmsRecipe, mTmsRecipePerformances, mFromUnixTimestamp,
                    mToUnixTimestamp, mTmsErrors, mDidSucceed, mTimeRangeInDays));
        }
    }

    @Override
    protected void onStopLoading() {
        // Cancel loading in background
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // The running load is cancelled first, then the fields are cleared so the next
        // onStartLoading is forced to fetch again.
        onStopLoading();
        mTmsRecipe = null;
        mTmsRecipePerformances = null;
        mTmsErrors = null;
    }

    @Override
    public void onCanceled(TmsCheckDetailsLoaderResult data) {
        super.onCanceled(data);
    }
}
