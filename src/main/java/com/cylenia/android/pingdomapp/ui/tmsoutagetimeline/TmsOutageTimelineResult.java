/*
 * Holds the outcome of one outage timeline run: a success flag, recipe name and location, a start
 * timestamp, the outage duration and per-command statuses, plus a result string set separately.
 * The constructor turns a null name or location into an empty string and a null status list into
 * an empty list, so those getters never return null, while getResult returns null until setResult
 * is called.
 */
package com.cylenia.android.pingdomapp.ui.tmsoutagetimeline;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TmsOutageTimelineResult {

    private String mResult;
    private List<CommandStatus> mCommandStatuses;
    private long mOutageDurationInMillis;

    private String mRecipeName = "";
    private String mRecipeLocation = "";
    private long mStartUnixTimestamp;

    private boolean mDidSucceed;


    public TmsOutageTimelineResult(boolean didSucceed, String recipeName, String recipeLocation,
                                   long startUnixTimestamp, long outageDurationInMillis, List<CommandStatus> commandStatuses) {
        mDidSucceed = didSucceed;
        mRecipeName = StringUtils.defaultString(recipeName, "");
        mRecipeLocation = StringUtils.defaultString(recipeLocation, "");
        mStartUnixTimestamp = startUnixTimestamp;
        mOutageDurationInMillis = outageDurationInMillis;
        // The caller's list is kept by reference, not copied.
        mCommandStatuses = commandStatuses;
        if (mCommandStatuses == null) {
            mCommandStatuses = new ArrayList<>();
        }

    }

    public boolean didSucceed() {
        return mDidSucceed;
    }

    public String getRecipeName() {
        return mRecipeName;
    }

    public long getStartUnixTimestamp() {
        return mStartUnixTimestamp;
    }

    public long getOutageDurationInMillis() {
        return mOutageDurationInMillis;
    }

    public String getRecipeLocation() {
        return mRecipeLocation;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this result too.
     */
    public List<CommandStatus> getCommandStatuses() {
        return mCommandStatuses;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        this.mResult = result;
    }

}
