package com.cylenia.android.pingdomapp.com;

import android.net.Uri;

/**
 * A call of the retrievers and updaters to a path of https://api.cylenia.com/api/2.0/: builds its
 * request and, for the retrievers that throw, turns a failed answer into a {@link CyleniaApiException}.
 */
final class CyleniaApiCall {

    interface Parser<T> {
        T parse(byte[] responseData);
    }

    private final HTTPRequest mHttpRequest;

    CyleniaApiCall(final HTTPFetcher.HTTPMethod httpMethod, final String path, final String username,
            final String password, final long accountId) {
        mHttpRequest = new HTTPRequest(username, password, accountId, "YOUR_APP_KEY");
        mHttpRequest.setHttpMethod(httpMethod);
        mHttpRequest.setUri(new Uri.Builder()
                .scheme("https")
                .authority("api.cylenia.com")
                .path("/api/2.0/" + path)
                .build());
    }

    HTTPRequest getHttpRequest() {
        return mHttpRequest;
    }

    /**
     * Fetches and hands the answer of a successful call to the parser; a 401, any other failure and
     * an answer the parser cannot read throw.
     */
    <T> T fetch(final Parser<T> parser) throws CyleniaApiException {
        HTTPFetcher httpFetcher = new HTTPFetcher();
        httpFetcher.fetch(mHttpRequest);
        int responseCode = httpFetcher.getResponseCode();
        if (responseCode == 401) {
            throw new CyleniaApiException(responseCode, true);
        } else if (responseCode / 100 != 2) {
            throw new CyleniaApiException(responseCode, httpFetcher.getCause());
        }
        try {
            return parser.parse(httpFetcher.getResponseData());
        } catch (RuntimeException e) {
            throw new CyleniaApiException(responseCode, e);
        }
    }
}
