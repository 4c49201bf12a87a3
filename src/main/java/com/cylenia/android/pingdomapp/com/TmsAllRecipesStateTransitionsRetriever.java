package com.cylenia.android.pingdomapp.com;

import com.cylenia.android.pingdomapp.model.TmsRecipeStateTransitions;

import java.util.List;

/**
 * Retrieves the state transitions of all TMS recipes in a time window.
 */
public class TmsAllRecipesStateTransitionsRetriever {

    private final String mUsername;
    private final String mPassword;
    private final long mAccountId;
    private long mFromUnixTimestamp;
    private long mToUnixTimestamp;

    public TmsAllRecipesStateTransitionsRetriever(final String username, final String password,
            final long accountId) {
        mUsername = username;
        mPassword = password;
        mAccountId = accountId;
    }

    public void setFromUnixTimestamp(final long fromUnixTimestamp) {
        mFromUnixTimestamp = fromUnixTimestamp;
    }

    public void setToUnixTimestamp(final long toUnixTimestamp) {
        mToUnixTimestamp = toUnixTimestamp;
    }

    public List<TmsRecipeStateTransitions> retrieve() throws CyleniaApiException {
        CyleniaApiCall call = new CyleniaApiCall(HTTPFetcher.HTTPMethod.GET, "tms.summary.state_transitions",
                mUsername, mPassword, mAccountId);
        call.getHttpRequest().putParameter("from", mFromUnixTimestamp);
        call.getHttpRequest().putParameter("to", mToUnixTimestamp);
        return call.fetch(responseData -> new TmsRecipesStateTransitionsGson().fromJson(new String(responseData)));
    }
}
