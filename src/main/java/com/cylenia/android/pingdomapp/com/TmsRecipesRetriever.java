/*
 * Fetches the TMS recipe list from a fixed HTTPS endpoint with the given credentials and wraps the
 * result. retrieve() builds a GET request through createRequest and createUri, runs it on a new
 * HTTPFetcher, and passes the status code and raw bytes to TmsRecipesResponse, which parses
 * recipes only when the status is 2xx.
 */
package com.cylenia.android.pingdomapp.com;

import android.net.Uri;

import com.cylenia.android.pingdomapp.model.TmsRecipe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TmsRecipesRetriever {

    private final String mUsername;
    private final String mPassword;
    private final long mAccountId;

    public TmsRecipesRetriever(final String username, final String password, final long accountId) {
        mUsername = username;
        mPassword = password;
        mAccountId = accountId;
    }

    /**
     * A new HTTPFetcher is created on each call, so the response state of separate retrievals is
     * kept apart.
     */
    public TmsRecipesResponse retrieve() {
        HTTPFetcher httpFetcher = new HTTPFetcher();
        httpFetcher.fetch(createRequest());
        return new TmsRecipesResponse(httpFetcher.getResponseCode(), httpFetcher.getResponseData());
    }

    private HTTPRequest createRequest() {
        HTTPRequest httpRequest = new HTTPRequest(
                mUsername,
                mPassword,
                mAccountId,
                "YOUR_APP_KEY");
        httpRequest.setUri(createUri());
        httpRequest.setHttpMethod(HTTPFetcher.HTTPMethod.GET);

        return httpRequest;
    }

    private Uri createUri() {
        return new Uri.Builder()
                .scheme("https")
                .authority("api.cylenia.com")
                .path("/api/2.0/tms.recipes")
                .build();
    }

    public static class TmsRecipesResponse {

        private final int mStatusCode;
        private final List<TmsRecipe> mRecipes;

        TmsRecipesResponse(final int statusCode, final byte[] responseData) {
            mStatusCode = statusCode;
            mRecipes = responseDataToRecipes(responseData);
        }

        private List<TmsRecipe> responseDataToRecipes(final byte[] responseData) {
            // A non-2xx status or a null body gives an empty list here rather than null, which
            // leaves getRecipes with a list to wrap on this path.
            if (isSuccessful() && responseData != null) {
                TmsRecipesGson gson = new TmsRecipesGson();
                return gson.fromJson(new String(responseData));
            } else {
                return new ArrayList<>(0);
            }
        }

        public int getStatusCode() {
            return mStatusCode;
        }

        public List<TmsRecipe> getRecipes() {
            // Callers get a read-only view; the stored list itself is not copied.
            return Collections.unmodifiableList(mRecipes);
        }

        public boolean isSuccessful() {
            // Integer division keeps the hundreds digit: 204/100 is 2, so it succeeds, while
            // 302/100 is 3, so it fails.
            return mStatusCode/100 == 2;
        }
    }
}
