/*
 * Fetches the account's regular checks with one GET on "checks" and wraps the status code and the
 * parsed list in a RegularChecksResponse. A failed answer does not throw here: callers read
 * isSuccessful or getStatusCode themselves. The optional limit must be set before retrieve and
 * goes out as a query parameter.
 */
package com.cylenia.android.pingdomapp.com;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.cylenia.android.pingdomapp.model.Check;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RegularChecksRetriever {

    private final String mUsername;
    private final String mPassword;
    private final long mAccountId;
    /**
     * Null by default, in which case no "limit" parameter is sent; setLimit(25) sends limit=25.
     */
    private Integer mLimit;

    public RegularChecksRetriever(final String username, final String password, final long accountId) {
        mUsername = username;
        mPassword = password;
        mAccountId = accountId;
    }

    public void setLimit(final Integer limit) {
        mLimit = limit;
    }

    public RegularChecksResponse retrieve() {
        CyleniaApiCall call = new CyleniaApiCall(HTTPFetcher.HTTPMethod.GET, "checks", mUsername, mPassword, mAccountId);
        if (mLimit != null) {
            call.getHttpRequest().putParameter("limit", mLimit.intValue());
        }
        HTTPFetcher httpFetcher = new HTTPFetcher();
        // The fetch blocks, so the response code and data read on the next line come from this
        // request.
        httpFetcher.fetch(call.getHttpRequest());
        return new RegularChecksResponse(httpFetcher.getResponseCode(), httpFetcher.getResponseData());
    }

    public static class RegularChecksResponse {

        private final int mStatusCode;
        private final List<Check> mChecks;

        RegularChecksResponse(final int statusCode, final byte[] responseData) {
            mStatusCode = statusCode;
            mChecks = responseDataToChecks(responseData);
        }

        /**
         * Only a 2xx answer with a body is parsed; any other case, or a body that Gson reads as
         * null or without a "checks" field, gives an empty list.
         */
        private List<Check> responseDataToChecks(final byte[] responseData) {
            if (isSuccessful() && responseData != null) {
                GsonResponse response = new Gson().fromJson(new String(responseData), GsonResponse.class);
                if (response != null && response.checks != null) {
                    return response.checks;
                }
            }
            return new ArrayList<>(0);
        }

        public int getStatusCode() {
            return mStatusCode;
        }

        /**
         * Returns a read-only view, so an add on the result throws UnsupportedOperationException.
         */
        public List<Check> getChecks() {
            return Collections.unmodifiableList(mChecks);
        }

        public boolean isSuccessful() {
            return mStatusCode/100 == 2;
        }
    }

    private static class GsonResponse {
        @SerializedName("checks")
        private List<Check> checks;
    }
}
