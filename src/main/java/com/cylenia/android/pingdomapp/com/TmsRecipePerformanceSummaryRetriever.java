/*
 * GETs "tms.summary.performance/<recipe id>" for the inherited time window plus a resolution
 * parameter, then maps each interval of the summary to a TmsRecipePerformance in answer order. Set
 * the recipe id, the resolution and the window before calling retrieve.
 */
package com.cylenia.android.pingdomapp.com;

import com.google.gson.Gson;
import com.cylenia.android.pingdomapp.model.TmsRecipePerformance;

import java.util.ArrayList;
import java.util.List;

/**
 * Retrieves the average execution times of a TMS recipe in a time window, an interval an hour or a day:
 * {"summary": {"hours"|"days": [{"starttime", "revision", "avgresponse"}, ...]}}.
 */
public class TmsRecipePerformanceSummaryRetriever extends TimeWindowRetriever {

    /**
     * Zero until it is set, which requests "tms.summary.performance/0".
     */
    private long mTmsRecipeId;
    private String mResolution;

    public TmsRecipePerformanceSummaryRetriever(final String username, final String password,
            final long accountId) {
        super(username, password, accountId);
    }

    public void setTmsRecipeId(final long tmsRecipeId) {
        mTmsRecipeId = tmsRecipeId;
    }

    /**
     * @param resolution "hour" or "day"
     */
    public void setResolution(final String resolution) {
        mResolution = resolution;
    }

    public List<TmsRecipePerformance> retrieve() throws CyleniaApiException {
        CyleniaApiCall call = createCall("tms.summary.performance/" + mTmsRecipeId);
        call.getHttpRequest().putParameter("resolution", mResolution);
        return call.fetch(this::performancesFromResponseData);
    }

    private List<TmsRecipePerformance> performancesFromResponseData(final byte[] responseData) {
        // Any RuntimeException here, such as a NullPointerException when "summary" is missing,
        // reaches callers as a CyleniaApiException.
        GsonResponse.Summary summary = new Gson().fromJson(new String(responseData), GsonResponse.class).summary;
        List<TmsRecipePerformance> performances = new ArrayList<>();
        // "hours" wins when present and "days" is read only otherwise, so an answer holding both
        // gives the hourly list.
        for (GsonResponse.Interval interval : summary.hours != null ? summary.hours : summary.days) {
            performances.add(new TmsRecipePerformance(interval.starttime, interval.revision, interval.avgresponse));
        }
        return performances;
    }

    private static class GsonResponse {
        private Summary summary;

        static class Summary {
            List<Interval> hours;
            List<Interval> days;
        }

        /**
         * Gson fills these by field name, and an absent key leaves its value 0.
         */
        static class Interval {
            long starttime;
            long revision;
            long avgresponse;
        }
    }
}
