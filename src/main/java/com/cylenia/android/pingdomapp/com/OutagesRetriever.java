package com.cylenia.android.pingdomapp.com;

import com.cylenia.android.pingdomapp.model.Outage;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaResponse;
import com.cylenia.android.pingdomapp.service.cylenia.GetAllOutagesHandler;

import java.util.List;

/**
 * Retrieves the outages of all regular checks in a time window.
 */
public class OutagesRetriever {

    private final String mUsername;
    private final String mPassword;
    private final long mAccountId;
    private long mFromUnixTimestamp;
    private long mToUnixTimestamp;

    public OutagesRetriever(final String username, final String password, final long accountId) {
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

    public List<Outage> retrieve() throws CyleniaApiException {
        CyleniaApiCall call = new CyleniaApiCall(HTTPFetcher.HTTPMethod.GET, "summary.outage.all",
                mUsername, mPassword, mAccountId);
        call.getHttpRequest().putParameter("from", mFromUnixTimestamp);
        call.getHttpRequest().putParameter("to", mToUnixTimestamp);
        // the handler of the service reads the same answer
        return call.fetch(responseData -> new GetAllOutagesHandler(new HTTPFetcher())
                .createResponse(CyleniaResponse.CyleniaResponseStatus.OK, responseData, 0)
                .getOutages());
    }
}
