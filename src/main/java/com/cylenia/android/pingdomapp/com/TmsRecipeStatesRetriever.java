package com.cylenia.android.pingdomapp.com;

import com.google.gson.JsonParser;
import com.cylenia.android.pingdomapp.model.TmsRecipeState;

import java.util.List;

/**
 * Retrieves the states of a TMS recipe in a time window: {"states": [state, ...]}, each state in the
 * form read by {@link TmsRecipeStateTransitionsDeserializer}.
 */
public class TmsRecipeStatesRetriever {

    private final String mUsername;
    private final String mPassword;
    private final long mAccountId;
    private long mTmsRecipeId;
    private long mFromUnixTimestamp;
    private long mToUnixTimestamp;

    public TmsRecipeStatesRetriever(final String username, final String password, final long accountId) {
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

    public List<TmsRecipeState> retrieve() throws CyleniaApiException {
        CyleniaApiCall call = new CyleniaApiCall(HTTPFetcher.HTTPMethod.GET, "tms.states/" + mTmsRecipeId,
                mUsername, mPassword, mAccountId);
        call.getHttpRequest().putParameter("from", mFromUnixTimestamp);
        call.getHttpRequest().putParameter("to", mToUnixTimestamp);
        return call.fetch(responseData -> TmsRecipeStateTransitionsDeserializer.statesFromJson(
                new JsonParser().parse(new String(responseData)).getAsJsonObject().getAsJsonArray("states")));
    }
}
