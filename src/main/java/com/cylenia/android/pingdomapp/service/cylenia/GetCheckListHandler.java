/*
 * Answers a get-check-list intent by fetching regular checks and then TMS recipes with the same
 * credentials, and merges both into one GetCheckListResponse. handleIntent first checks the
 * action, then copies username, password and account id from the extras into fields that both
 * fetch methods read, so those fields must be set before either fetch runs. The TMS call is made
 * only after the regular call succeeds. When a call fails, its status code becomes the response
 * status and both lists come back empty.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

import android.content.Intent;
import android.os.Bundle;

import com.cylenia.android.pingdomapp.com.HTTPFetcher;
import com.cylenia.android.pingdomapp.com.RegularChecksRetriever;
import com.cylenia.android.pingdomapp.com.TmsRecipesRetriever;

import java.util.ArrayList;

/**
 * Handles a get check list intent with multiple steps as the regular and tms checks are retrieved from different endpoints.
 */
public class GetCheckListHandler implements CyleniaHandler {
    /**
     * Per-intent credentials, overwritten on every handleIntent call and read by both retrievers.
     */
    private String mUsername;
    private String mPassword;
    private long mAccountId;

    public GetCheckListHandler(HTTPFetcher httpFetcher) {
        if (httpFetcher == null) {
            throw new NullPointerException("HTTP fetcher is null.");
        }
    }

    @Override
    public CyleniaResponse handleIntent(Intent intent) {
        CyleniaResponse cyleniaResponse;
        // Runs before any extra is read, so a wrong action throws IllegalArgumentException before
        // any network call.
        throwExceptionIfIntentActionIsWrong(intent);
        initFieldsFromIntentExtras(intent);

        GetCheckListRequest request = createRequestFromIntentExtra(intent);
        RegularChecksRetriever.RegularChecksResponse retrieveResponse = fetchRegularChecks(request);

        // A failed regular fetch short-circuits, so the TMS endpoint is never contacted and the
        // regular call's status code alone decides the response status.
        if (!retrieveResponse.isSuccessful()) {
            cyleniaResponse = createFailedCyleniaResponse(retrieveResponse.getStatusCode());
        } else {
            TmsRecipesRetriever.TmsRecipesResponse response = fetchTmsChecks();
            if (!response.isSuccessful()) {
                cyleniaResponse = createFailedCyleniaResponse(response.getStatusCode());
            } else {
                cyleniaResponse = createSuccessfulCyleniaResponse(retrieveResponse, response);
            }
        }

        return cyleniaResponse;
    }

    private void throwExceptionIfIntentActionIsWrong(Intent intent) {
        if (!CyleniaService.ACTION_GetCheckList.equals(intent.getAction())) {
            throw new IllegalArgumentException("Intent action is " + intent.getAction());
        }
    }

    private void initFieldsFromIntentExtras(Intent intent) {
        mUsername = intent.getStringExtra(CyleniaService.EXTRA_REQUEST_USERNAME);
        mPassword = intent.getStringExtra(CyleniaService.EXTRA_REQUEST_PASSWORD);
        // Falls back to -1 when the extra is absent, and that value is passed unchanged to both
        // retrievers.
        mAccountId = intent.getLongExtra(CyleniaService.EXTRA_REQUEST_ACCOUNT_ID, -1);
    }

    private GetCheckListRequest createRequestFromIntentExtra(Intent intent) {
        Bundle parameters = intent.getBundleExtra(CyleniaService.EXTRA_REQUEST_PARAMETERS);
        return new GetCheckListRequest(parameters);
    }

    private RegularChecksRetriever.RegularChecksResponse fetchRegularChecks(GetCheckListRequest request) {
        RegularChecksRetriever regularFetcher = new RegularChecksRetriever(mUsername, mPassword, mAccountId);
        // A null limit leaves the retriever's own default limit in place.
        if (request.getLimit() != null) {
            regularFetcher.setLimit(request.getLimit());
        }
        return regularFetcher.retrieve();
    }

    private TmsRecipesRetriever.TmsRecipesResponse fetchTmsChecks() {
        TmsRecipesRetriever recipesFetcher = new TmsRecipesRetriever(mUsername, mPassword, mAccountId);
        return recipesFetcher.retrieve();
    }

    private GetCheckListResponse createFailedCyleniaResponse(int statusCode) {
        // Both lists are fresh and empty, so callers never receive partial data alongside a
        // failure status.
        return new GetCheckListResponse(new ArrayList<>(), new ArrayList<>(), CyleniaResponse.statusForCode(statusCode));
    }

    private CyleniaResponse createSuccessfulCyleniaResponse(RegularChecksRetriever.RegularChecksResponse regularChecksResponse,
                                                            TmsRecipesRetriever.TmsRecipesResponse recipesResponse) {
        // The status is fixed to OK because this is reached only when both retrievers reported
        // success.
        return new GetCheckListResponse(regularChecksResponse.getChecks(), recipesResponse.getRecipes(), CyleniaResponse.CyleniaResponseStatus.OK);
    }
}
