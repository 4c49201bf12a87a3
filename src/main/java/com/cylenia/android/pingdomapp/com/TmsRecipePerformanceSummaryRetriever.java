package com.cylenia.android.pingdomapp.com;

import com.google.gson.Gson;
import com.cylenia.android.pingdomapp.model.TmsRecipePerformance;

import java.util.ArrayList;
import java.util.List;

/**
 * Retrieves the average execution times of a TMS recipe in a time window, an interval an hour or a day:
 * {"summary": {"hours"|"days": [{"starttime", "revision", "avgresponse"}, ...]}}.
 */
public class TmsRecipePerformanceSummaryRetriever {

    private final String mUsername;
    private final String mPassword;
    private final long mAccountId;
    private long mTmsRecipeId;
    private long mFromUnixTimestamp;
    private long mToUnixTimestamp;
    private String mResolution;

    public TmsRecipePerformanceSummaryRetriever(final String username, final String password,
            final long accountId) {
        mUsername = username;
        mPassword = password;
        mAccountId = accountId;
    }

    public void setTmsRecipeId(final long tmsRecipeId) {
        mTmsRecipeId = tmsRecipeId;
    }

    public void setFromUnixTimestamp(final long fromUnixTimestamp) {
        mFromUnixTimestamp = fromUnixTimestamp;
    }

    public void setToUnixTimestamp(final long toUnixTimestamp) {
        mToUnixTimestamp = toUnixTimestamp;
    }

    /**
     * @param resolution "hour" or "day"
     */
    public void setResolution(final String resolution) {
        mResolution = resolution;
    }

    public List<TmsRecipePerformance> retrieve() throws CyleniaApiException {
        CyleniaApiCall call = new CyleniaApiCall(HTTPFetcher.HTTPMethod.GET,
                "tms.summary.performance/" + mTmsRecipeId, mUsername, mPassword, mAccountId);
        call.getHttpRequest().putParameter("from", mFromUnixTimestamp);
        call.getHttpRequest().putParameter("to", mToUnixTimestamp);
        call.getHttpRequest().putParameter("resolution", mResolution);
        return call.fetch(this::performancesFromResponseData);
    }

    private List<TmsRecipePerformance> performancesFromResponseData(final byte[] responseData) {
        GsonResponse.Summary summary = new Gson().fromJson(new String(responseData), GsonResponse.class).summary;
        List<TmsRecipePerformance> performances = new ArrayList<>();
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

        static class Interval {
            long starttime;
            long revision;
            long avgresponse;
        }
    }
}
