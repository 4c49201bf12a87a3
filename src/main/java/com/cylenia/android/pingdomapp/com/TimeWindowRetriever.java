package com.cylenia.android.pingdomapp.com;

/**
 * The part the retrievers of a time window share: the credentials, the window (from/to in unix seconds) and
 * the GET call that carries them.
 */
abstract class TimeWindowRetriever {

    private final String mUsername;
    private final String mPassword;
    private final long mAccountId;
    private long mFromUnixTimestamp;
    private long mToUnixTimestamp;

    TimeWindowRetriever(final String username, final String password, final long accountId) {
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

    CyleniaApiCall createCall(final String path) {
        CyleniaApiCall call = new CyleniaApiCall(HTTPFetcher.HTTPMethod.GET, path, mUsername, mPassword, mAccountId);
        call.getHttpRequest().putParameter("from", mFromUnixTimestamp);
        call.getHttpRequest().putParameter("to", mToUnixTimestamp);
        return call;
    }
}
