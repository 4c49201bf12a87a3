/*
 * Loads, on a background thread, the outages of the past seven days. It first counts regular
 * checks plus transaction recipes, and only if there is at least one does it fetch regular outages
 * and recipe state transitions over that window. Both are turned into OutageItems and sorted
 * newest first. Any CyleniaApiException yields a failed result with zero checks and no items. The
 * last delivered result is cached in mResult, so onStartLoading redelivers it without reloading;
 * onReset clears it.
 */
package com.cylenia.android.pingdomapp.ui.outagelist;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.cylenia.android.pingdomapp.com.OutagesRetriever;
import com.cylenia.android.pingdomapp.com.CyleniaApiException;
import com.cylenia.android.pingdomapp.com.RegularChecksRetriever;
import com.cylenia.android.pingdomapp.com.TmsAllRecipesStateTransitionsRetriever;
import com.cylenia.android.pingdomapp.com.TmsRecipesRetriever;
import com.cylenia.android.pingdomapp.model.Check;
import com.cylenia.android.pingdomapp.model.Outage;
import com.cylenia.android.pingdomapp.model.TmsRecipe;
import com.cylenia.android.pingdomapp.model.TmsRecipeState;
import com.cylenia.android.pingdomapp.model.TmsRecipeStateTransitions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class OutagesLoader extends AsyncTaskLoader<OutagesLoaderResult> {

    /**
     * Converted to seconds below: 7 days is 604800 seconds.
     */
    private static final int NUMBER_OF_DAYS_TO_LOAD_ISSUES = 7;
    private final String mUsername;
    private final String mPassword;
    private final long mAccountId;
    private OutagesLoaderResult mResult;

    public OutagesLoader(Context context, String username, String password, long accountId) {
        super(context);

        // Null credentials become empty strings before they reach any retriever.
        mUsername = StringUtils.defaultString(username, "");
        mPassword = StringUtils.defaultString(password, "");
        mAccountId = accountId;
    }

    @Override
    public OutagesLoaderResult loadInBackground() {
        int checksCount = 0;
        List<OutageItem> outageItems = new ArrayList<OutageItem>();
        boolean didSucceed = false;

        try {
            checksCount = retrieveNumberOfRegularAndTmsChecks();
            // With zero checks, no outages are fetched and the result is still a success, with an
            // empty list.
            if (checksCount > 0) {
                // Example: with the current time at 1000000000 seconds, the window starts at
                // 999395200.
                long toUnixTimestamp = System.currentTimeMillis() / 1000;
                long fromUnixTimestamp
                        = toUnixTimestamp - TimeUnit.DAYS.toSeconds(NUMBER_OF_DAYS_TO_LOAD_ISSUES);

                // Regular outages are added before transaction items; Collections.sort is stable,
                // so items with equal start times keep that order.
                List<Outage> outages = retrieveOutages(fromUnixTimestamp, toUnixTimestamp);
                outageItems.addAll(outageItemsFromOutages(outages));

                List<TmsRecipeStateTransitions> tmsRecipeStateTransitions =
                        retrieveTmsRecipeStateTransitions(fromUnixTimestamp, toUnixTimestamp);
                outageItems.addAll(outageItemsFromStateTransitions(tmsRecipeStateTransitions));

                sortOutageItemsInDescendingOrderByFromTime(outageItems);
            }

            // Reached only when no retriever threw.
            didSucceed = true;
        } catch (CyleniaApiException e) {
            // didSucceed is already set to false at this point
            checksCount = 0;
            // Items gathered before the failure are discarded, so a failed result never carries a
            // partial list.
            outageItems = new ArrayList<OutageItem>();
        }

        return new OutagesLoaderResult(didSucceed, checksCount, outageItems);
    }

    /**
     * Later start times come first, and items without a start time go to the end. Example: starts
     * 200 and 100 compare as -1, putting 200 first; equal starts compare as 0.
     */
    private void sortOutageItemsInDescendingOrderByFromTime(List<OutageItem> itemsToSort) {
        Collections.sort(itemsToSort, new Comparator<OutageItem>() {
            @Override
            public int compare(OutageItem lhs, OutageItem rhs) {
                // The -1 default stands when both times exist and lhs is later.
                int compareResult = -1;

                if (lhs.hasTimeFrom() && rhs.hasTimeFrom()) {
                    if (lhs.getTimeFromInSeconds() <= rhs.getTimeFromInSeconds()) {
                        compareResult = lhs.getTimeFromInSeconds() < rhs.getTimeFromInSeconds() ? 1 : 0;
                    }
                } else if (!lhs.hasTimeFrom() && rhs.hasTimeFrom()) {
                    compareResult = 1;
                } else if (lhs.hasTimeFrom() && !rhs.hasTimeFrom()) {
                    compareResult = -1;
                } else if (!lhs.hasTimeFrom() && !rhs.hasTimeFrom()) {
                    compareResult = 0;
                }

                return compareResult;
            }
        });
    }

    /**
     * Both lists are fetched; either failing throws, which loadInBackground turns into a failed
     * result.
     */
    private int retrieveNumberOfRegularAndTmsChecks() throws CyleniaApiException {
        int numberOfRegularChecks = retrieveRegularChecks().size();
        int numberOfTmsRecipes = retrieveTmsChecks().size();
        int numberOfRegularAndTmsChecks = numberOfRegularChecks + numberOfTmsRecipes;

        return numberOfRegularAndTmsChecks;
    }

    private List<Check> retrieveRegularChecks() throws CyleniaApiException {
        RegularChecksRetriever regularChecksRetriever =
                new RegularChecksRetriever(mUsername, mPassword, mAccountId);
        RegularChecksRetriever.RegularChecksResponse response = regularChecksRetriever.retrieve();

        // An unsuccessful response becomes an exception carrying its status code.
        if (!response.isSuccessful()) {
            throw new CyleniaApiException(response.getStatusCode(), null);
        }
        return response.getChecks();
    }

    private List<TmsRecipe> retrieveTmsChecks() throws CyleniaApiException {
        TmsRecipesRetriever tmsRecipesRetriever =
                new TmsRecipesRetriever(mUsername, mPassword, mAccountId);
        TmsRecipesRetriever.TmsRecipesResponse response = tmsRecipesRetriever.retrieve();

        if (!response.isSuccessful()) {
            throw new CyleniaApiException(response.getStatusCode(), null);
        }
        return response.getRecipes();
    }

    private List<Outage> retrieveOutages(long fromUnixTimestamp, long toUnixTimestamp)
            throws CyleniaApiException {
        OutagesRetriever outagesRetriever =
                new OutagesRetriever(mUsername, mPassword, mAccountId);

        outagesRetriever.setFromUnixTimestamp(fromUnixTimestamp);
        outagesRetriever.setToUnixTimestamp(toUnixTimestamp);
        // No success check is done here; only exceptions thrown by retrieve stop the load.
        List<Outage> outages = outagesRetriever.retrieve();

        return outages;
    }

    private List<OutageItem> outageItemsFromOutages(List<Outage> outages) {
        List<OutageItem> outageItems = new ArrayList<OutageItem>();
        // A null element makes the RegularOutageItem constructor throw IllegalArgumentException,
        // which loadInBackground does not catch.
        for (Outage outage : outages) {
            OutageItem outageItem = new RegularOutageItem(outage);
            outageItems.add(outageItem);
        }

        return outageItems;
    }

    private List<TmsRecipeStateTransitions> retrieveTmsRecipeStateTransitions(
            long fromUnixTimestamp, long toUnixTimestamp) throws CyleniaApiException {
        TmsAllRecipesStateTransitionsRetriever stateTransitionsRetriever
                = new TmsAllRecipesStateTransitionsRetriever(mUsername, mPassword, mAccountId);

        stateTransitionsRetriever.setFromUnixTimestamp(fromUnixTimestamp);
        stateTransitionsRetriever.setToUnixTimestamp(toUnixTimestamp);
        List<TmsRecipeStateTransitions> stateTransitions = stateTransitionsRetriever.retrieve();

        return stateTransitions;
    }

    private List<OutageItem> outageItemsFromStateTransitions(
            List<TmsRecipeStateTransitions> stateTransitions) {
        List<OutageItem> outageItems = new ArrayList<OutageItem>();

        // Only DOWN states become items, one per state: a recipe with three DOWN states yields
        // three items.
        for (TmsRecipeStateTransitions transition : stateTransitions) {
            for (TmsRecipeState state : transition.getStates()) {
                if (state.getStatus() == TmsRecipeState.TmsRecipeStateStatus.DOWN) {
                    OutageItem outageItem = new TmsOutageItem(
                            transition.getRecipeId(), transition.getRecipeName(), state);
                    outageItems.add(outageItem);
                }
            }
        }

        return outageItems;
    }

    @Override
    public void deliverResult(OutagesLoaderResult result) {
        // A result that arrives after a reset is dropped and not cached.
        if (isReset()) {
            return;
        }

        mResult = result;

        super.deliverResult(result);
    }

    @Override
    protected void onStartLoading() {
        // A cached result is redelivered with no network calls; a load only starts when nothing is
        // cached.
        if (mResult != null) {
            deliverResult(mResult);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Clearing the cache makes the next start load again.
        onStopLoading();
        mResult = null;
    }

    @Override
    public void onCanceled(OutagesLoaderResult result) {
        super.onCanceled(result);
    }
}
