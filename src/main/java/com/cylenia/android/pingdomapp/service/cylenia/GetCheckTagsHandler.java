/*
 * Answers a get-check-tags intent by requesting one check's details over HTTPS and keeping only
 * its tags. handleIntent validates the action, builds the URI from the check id in the parameters
 * bundle, builds a GET request from the credential extras, and blocks on the fetcher. It then
 * reads the response data and code from that same fetcher, so those reads must follow the fetch
 * call. The body is parsed with Gson into the nested private classes, and the resulting tags go
 * into a GetCheckTagsResponse with the check id and the mapped status.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.cylenia.android.pingdomapp.com.HTTPFetcher;
import com.cylenia.android.pingdomapp.com.HTTPRequest;
import com.cylenia.android.pingdomapp.model.CheckTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the GetCheckTags intent, fetches individual tags, and returns them in a
 * GetCheckTagsResponse. It returns an empty list in the response if the call is successful but has no tags.
 */
public class GetCheckTagsHandler implements CyleniaHandler {
    /**
     * Holds the latest fetch's response data and code, which handleIntent reads right after fetch;
     * the constructor rejects null.
     */
    private HTTPFetcher mHttpFetcher;

    public GetCheckTagsHandler(HTTPFetcher httpFetcher) {
        if (httpFetcher == null) {
            throw new NullPointerException("HTTP fetcher is null.");
        }
        mHttpFetcher = httpFetcher;
    }

    @Override
    public CyleniaResponse handleIntent(Intent intent) {
        if (!CyleniaService.ACTION_GetCheckTags.equals(intent.getAction())) {
            throw new IllegalArgumentException("Intent action is " + intent.getAction());
        }

        Bundle parameters = intent.getBundleExtra(CyleniaService.EXTRA_REQUEST_PARAMETERS);
        GetCheckTagsRequest request = new GetCheckTagsRequest(parameters);
        Uri uri = createUri(request);
        HTTPRequest httpRequest = createHttpRequest(intent, uri);

        //This call is blocking
        mHttpFetcher.fetch(httpRequest);

        byte[] responseData = mHttpFetcher.getResponseData();
        int responseCode = mHttpFetcher.getResponseCode();
        // The status is derived before any parsing, and createResponse parses the body only when
        // this status is OK.
        CyleniaResponse.CyleniaResponseStatus status = CyleniaResponse.statusForCode(responseCode);

        return createResponse(request.getCheckId(), status, responseData);
    }

    /**
     * We use the API 2.0 check details URL. All we need is the tags.
     * {@code
     * GET /api/2.0/checks/{checkId}
     * }
     */
    private Uri createUri(GetCheckTagsRequest request) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.authority("api.cylenia.com");
        // The check id is appended as is, e.g. id 42 gives the path /api/2.0/checks/42.
        builder.path("/api/2.0/checks/" + request.getCheckId());

        return builder.build();
    }

    private HTTPRequest createHttpRequest(Intent intent, Uri uri) {
        String username = intent.getStringExtra(CyleniaService.EXTRA_REQUEST_USERNAME);
        String password = intent.getStringExtra(CyleniaService.EXTRA_REQUEST_PASSWORD);
        String apiKey = intent.getStringExtra(CyleniaService.EXTRA_REQUEST_API_KEY);
        // Falls back to -1 when no account id extra is present; the API key travels alongside
        // username and password.
        long accountId = intent.getLongExtra(CyleniaService.EXTRA_REQUEST_ACCOUNT_ID, -1);

        HTTPRequest httpRequest = new HTTPRequest(username, password, accountId, apiKey);
        httpRequest.setHttpMethod(HTTPFetcher.HTTPMethod.GET);
        httpRequest.setUri(uri);

        return httpRequest;
    }

    private CyleniaResponse createResponse(long checkId, CyleniaResponse.CyleniaResponseStatus status, byte[] responseData) {
        List<CheckTag> tags = new ArrayList<>();

        // A non-OK status or a null body skips parsing entirely and yields an empty tag list.
        if (status == CyleniaResponse.CyleniaResponseStatus.OK && responseData != null) {
            // Decodes the bytes with the platform default charset.
            String jsonResponse = new String(responseData);
            Gson gson = new Gson();
            GsonCheckDetailsResponse response = gson.fromJson(jsonResponse, GsonCheckDetailsResponse.class);

            //Check should have tags. Just in case, catch possible nullpointerexception in case we get
            //malformed data from the server. Returns empty tags list upon null pointers.
            try {
                // A missing check, a missing tags field or a null parse result throws here and is
                // caught. A tag without a count throws partway through the loop, so tags added
                // before it are kept and the rest are dropped.
                for (GsonTag tag : response.check.tags) {
                    // count is a boxed Long, so an absent count is null and longValue throws the
                    // caught NullPointerException.
                    CheckTag checkTag = new CheckTag(tag.count.longValue(), tag.type, tag.name);
                    tags.add(checkTag);
                }
            } catch (NullPointerException ignore) {}
        }
        return new GetCheckTagsResponse(checkId, tags, status);
    }

    /**
     * Mirrors only the check object of the details JSON, and Gson ignores every other field.
     */
    private static class GsonCheckDetailsResponse {
        @SerializedName("check")
        GsonCheck check;
    }

    private static class GsonCheck {
        @SerializedName("tags")
        private List<GsonTag> tags;
    }

    /**
     * One tag entry, where type and name may be null because only count is unboxed.
     */
    private static class GsonTag {
        @SerializedName("count")
        private Long count;
        @SerializedName("type")
        private String type;
        @SerializedName("name")
        private String name;
    }
}
