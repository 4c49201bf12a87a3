/*
 * Looks up one check by id on the remote API and pulls out the URL of its HTTP type, if the check
 * has one. handleIntent checks the action, reads the check id from the parameter bundle, builds an
 * authenticated GET from the intent's credential extras and runs it on the fetcher. It then maps
 * the response code to a status and parses the JSON only when that status is OK. The resulting
 * GetCheckDetailsResponse carries the status and the URL, which stays null when any step finds
 * nothing.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cylenia.android.pingdomapp.com.HTTPFetcher;
import com.cylenia.android.pingdomapp.com.HTTPRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCheckDetailsHandler implements CyleniaHandler {

    private static final String TAG_CHECK = "check";
    private static final String TAG_TYPE = "type";
    private static final String TAG_HTTP = "http";
    private static final String TAG_URL = "url";
    private final HTTPFetcher httpFetcher;

    GetCheckDetailsHandler(HTTPFetcher httpFetcher) {
        this.httpFetcher = httpFetcher;
    }

    @Override
    public CyleniaResponse handleIntent(Intent intent) {
        // Putting the constant first means an intent with no action is refused with this exception
        // rather than failing on a null action.
        if (!CyleniaService.ACTION_GET_CHECK_DETAILS.equals(intent.getAction())) {
            throw new IllegalArgumentException("Incorrect intent action: " + intent.getAction());
        }
        Bundle parameters = intent.getBundleExtra(CyleniaService.EXTRA_REQUEST_PARAMETERS);
        GetCheckDetailsRequest request = new GetCheckDetailsRequest(parameters);
        Uri uri = createUri(request.getCheckId());
        HTTPRequest httpRequest = createHttpRequest(intent, uri);
        httpFetcher.fetch(httpRequest);

        // Code and data are read from the fetcher after fetch, since it holds the latest result.
        CyleniaResponse.CyleniaResponseStatus status = CyleniaResponse.statusForCode(httpFetcher.getResponseCode());
        return createResponse(httpFetcher.getResponseData(), status);
    }

    private Uri createUri(long checkId) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.authority("api.cylenia.com");
        // The check id becomes the last path segment; e.g. id 42 gives /api/2.0/checks/42.
        uriBuilder.path("/api/2.0/checks/" + String.valueOf(checkId));
        return uriBuilder.build();
    }

    private HTTPRequest createHttpRequest(Intent intent, Uri uri) {

        // Create HTTPRequest
        String username = intent.getStringExtra(CyleniaService.EXTRA_REQUEST_USERNAME);
        String password = intent.getStringExtra(CyleniaService.EXTRA_REQUEST_PASSWORD);
        String apiKey = intent.getStringExtra(CyleniaService.EXTRA_REQUEST_API_KEY);
        // Without an account id extra, -1 is sent.
        long accountId = intent.getLongExtra(CyleniaService.EXTRA_REQUEST_ACCOUNT_ID, -1);
        HTTPRequest httpRequest = new HTTPRequest(username, password, accountId, apiKey);
        httpRequest.setHttpMethod(HTTPFetcher.HTTPMethod.GET);
        httpRequest.setUri(uri);
        return httpRequest;
    }

    /**
     * The URL is left null for any non-OK status or empty reply, and the status is still passed
     * on.
     */
    private CyleniaResponse createResponse(byte[] responseData, CyleniaResponse.CyleniaResponseStatus status) {
        String url = null;
        if (status == CyleniaResponse.CyleniaResponseStatus.OK && responseData != null) {
            url = parseCheckUrl(responseData);
        }
        return new GetCheckDetailsResponse(status, url);
    }

    private String parseCheckUrl(byte[] responseData) {
        String url = null;
        try {
            JSONObject dataObj = new JSONObject(new String(responseData));
            // The URL sits at check.type.http.url, and a missing object at any level returns null
            // early.
            JSONObject checkObj = dataObj.optJSONObject(TAG_CHECK);
            if (checkObj == null) {
                return url;
            }
            JSONObject typeObj = checkObj.optJSONObject(TAG_TYPE);
            if (typeObj == null) {
                return url;
            }
            JSONObject httpObj = typeObj.optJSONObject(TAG_HTTP);
            if (httpObj == null) {
                return url;
            }
            // optString does not throw when the url key is absent.
            url = httpObj.optString(TAG_URL);
        } catch (JSONException e) {
            // Malformed JSON is printed and not rethrown, so the URL stays null.
            e.printStackTrace();
        }
        return url;
    }
}
