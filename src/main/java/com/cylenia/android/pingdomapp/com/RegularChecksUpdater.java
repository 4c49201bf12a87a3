/*
 * Sends one PUT on "checks" that sets the paused flag of every given check and returns only the
 * status code. Call setActive and setCheckIds before update. The fetcher is passed in, and its
 * response code is read right after the fetch.
 */
package com.cylenia.android.pingdomapp.com;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Pauses or resumes several regular checks at once.
 */
public class RegularChecksUpdater {

    private final HTTPFetcher mHttpFetcher;
    private final String mUsername;
    private final String mPassword;
    private final long mAccountId;
    /**
     * False until setActive is called, so an update without it pauses the checks.
     */
    private boolean mIsActive;
    private List<Long> mCheckIds = new ArrayList<>();

    public RegularChecksUpdater(final HTTPFetcher httpFetcher, final String username, final String password,
            final long accountId) {
        mHttpFetcher = httpFetcher;
        mUsername = username;
        mPassword = password;
        mAccountId = accountId;
    }

    public void setActive(final boolean isActive) {
        mIsActive = isActive;
    }

    public void setCheckIds(final List<Long> checkIds) {
        mCheckIds = checkIds;
    }

    public RegularChecksUpdaterResponse update() {
        CyleniaApiCall call = new CyleniaApiCall(HTTPFetcher.HTTPMethod.PUT, "checks", mUsername, mPassword, mAccountId);
        // The ids go comma-joined: [12, 34] becomes checkids=12,34.
        call.getHttpRequest().putParameter("checkids", StringUtils.join(mCheckIds, ','));
        // The API takes a paused flag, so active true sends paused=false.
        call.getHttpRequest().putParameter("paused", !mIsActive);
        mHttpFetcher.fetch(call.getHttpRequest());
        return new RegularChecksUpdaterResponse(mHttpFetcher.getResponseCode());
    }

    public static class RegularChecksUpdaterResponse {

        private final int mStatusCode;

        RegularChecksUpdaterResponse(final int statusCode) {
            mStatusCode = statusCode;
        }

        public int getStatusCode() {
            return mStatusCode;
        }
    }
}
