/*
 * Sends a PUT on "tms.recipes/<id>" that sets the recipe's "active" flag through pause or resume,
 * and returns only the status code. The fetcher is injected, and its response code is read right
 * after the fetch.
 */
package com.cylenia.android.pingdomapp.com;

/**
 * Pauses or resumes a TMS recipe (transaction check).
 */
public class TmsRecipeUpdater {

    private final HTTPFetcher mHttpFetcher;
    private final long mRecipeId;
    private final String mUsername;
    private final String mPassword;
    private final long mAccountId;

    public TmsRecipeUpdater(final HTTPFetcher httpFetcher, final long recipeId, final String username,
            final String password, final long accountId) {
        mHttpFetcher = httpFetcher;
        mRecipeId = recipeId;
        mUsername = username;
        mPassword = password;
        mAccountId = accountId;
    }

    public TmsRecipeUpdaterResponse pause() {
        return update(false);
    }

    public TmsRecipeUpdaterResponse resume() {
        return update(true);
    }

    /**
     * Encodes the flag as text: resume sends active=YES and pause sends active=NO.
     */
    private TmsRecipeUpdaterResponse update(final boolean isActive) {
        CyleniaApiCall call = new CyleniaApiCall(HTTPFetcher.HTTPMethod.PUT, "tms.recipes/" + mRecipeId,
                mUsername, mPassword, mAccountId);
        call.getHttpRequest().putParameter("active", isActive ? "YES" : "NO");
        mHttpFetcher.fetch(call.getHttpRequest());
        return new TmsRecipeUpdaterResponse(mHttpFetcher.getResponseCode());
    }

    /**
     * Holds only the status code; callers check it for a 2xx themselves, since nothing here throws
     * on failure.
     */
    public static class TmsRecipeUpdaterResponse {

        private final int mStatusCode;

        TmsRecipeUpdaterResponse(final int statusCode) {
            mStatusCode = statusCode;
        }

        public int getStatusCode() {
            return mStatusCode;
        }
    }
}
