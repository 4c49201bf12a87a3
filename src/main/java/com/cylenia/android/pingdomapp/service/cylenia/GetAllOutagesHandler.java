/*
 * Fetches every outage for an account from the remote summary endpoint and turns the JSON reply
 * into a list of Outage objects. handleIntent checks the intent action, builds a
 * GetAllOutagesRequest from the intent's parameter bundle and an HTTPRequest from its credential
 * extras, then adds the optional time and check filters. It calls fetch on the shared fetcher and
 * reads the data and code that fetch left there. createResponse sorts the outages newest first and
 * marks the newest outage of each down check as ongoing. An empty list is returned whenever the
 * reply is not OK or cannot be unpacked.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.cylenia.android.pingdomapp.com.HTTPFetcher;
import com.cylenia.android.pingdomapp.com.HTTPRequest;
import com.cylenia.android.pingdomapp.model.Check;
import com.cylenia.android.pingdomapp.model.Outage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GetAllOutagesHandler implements CyleniaHandler {

    /**
     * Holds the result of the latest fetch, so getResponseData and getResponseCode must be read
     * only after fetch has run for this request.
     */
    private HTTPFetcher mHttpFetcher;

    public GetAllOutagesHandler(HTTPFetcher httpFetcher) {
        // A null fetcher is rejected here, so later calls can use the field without checking it.
        if (httpFetcher == null) {
            throw new NullPointerException("HTTP fetcher is null.");
        }
        mHttpFetcher = httpFetcher;
    }

    @Override
    public CyleniaResponse handleIntent(Intent intent) {

        // Any intent meant for a different action is refused before its extras are read.
        if (!intent.getAction().equals(CyleniaService.ACTION_GetAllOutages)) {
            throw new IllegalArgumentException("Intent action is "
                + intent.getAction());
        }

        // Create GetAllOutageRequest
        Bundle parameters = intent.getBundleExtra(CyleniaService.EXTRA_REQUEST_PARAMETERS);
        // The request constructor throws NullPointerException when the intent carries no parameter
        // bundle.
        GetAllOutagesRequest req = new GetAllOutagesRequest(parameters);

        // Create URI
        Uri reqURI = createUri(req);

        // Create HTTPRequest
        HTTPRequest httpReq = createHttpRequest(intent, reqURI);

        // Add params
        addHttpParams(httpReq, req);

        // Fetch
        mHttpFetcher.fetch(httpReq);

        // Get response data and status
        byte[] responseData = mHttpFetcher.getResponseData();
        // Both values describe the fetch just made, so they are read only after it returns.
        int responseCode = mHttpFetcher.getResponseCode();
        // The HTTP status code is mapped to a response status, and only OK lets createResponse
        // unpack outages.
        CyleniaResponse.CyleniaResponseStatus status = CyleniaResponse.statusForCode(responseCode);

        // Create response
        GetAllOutagesResponse res = createResponse(status, responseData, req.getRequestCode());

        return res;
    }

    /**
     * The endpoint is fixed, and the request's filters go in as parameters in addHttpParams
     * instead of in the path.
     */
    private Uri createUri(GetAllOutagesRequest request) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.authority("api.cylenia.com");
        uriBuilder.path("/api/2.0/summary.outage.all");
        return uriBuilder.build();
    }

    private HTTPRequest createHttpRequest(Intent intent, Uri uri) {

        // Create HTTPRequest
        String username = intent.getStringExtra(CyleniaService.EXTRA_REQUEST_USERNAME);
        String password = intent.getStringExtra(CyleniaService.EXTRA_REQUEST_PASSWORD);
        String apiKey = intent.getStringExtra(CyleniaService.EXTRA_REQUEST_API_KEY);
        // If the intent has no account id extra, -1 is passed on.
        long accountId = intent.getLongExtra(CyleniaService.EXTRA_REQUEST_ACCOUNT_ID, -1);
        HTTPRequest httpReq = new HTTPRequest(username, password, accountId, apiKey);
        httpReq.setHttpMethod(HTTPFetcher.HTTPMethod.GET);
        httpReq.setUri(uri);
        return httpReq;
    }

    private void addHttpParams(HTTPRequest httpRequest, GetAllOutagesRequest request) {

        // Only filters the caller actually set are sent, and the check id goes out under the name
        // sensor_id.
        if (request.getFromTime() != null) {
            httpRequest.putParameter("from", request.getFromTime().longValue());
        }

        if (request.getToTime() != null) {
            httpRequest.putParameter("to", request.getToTime().longValue());
        }

        if (request.getCheckId() != null) {
            httpRequest.putParameter("sensor_id", request.getCheckId().longValue());
        }

    }

    /**
     * The list stays empty if the status is not OK, the data is null, or the JSON has no states
     * array, so callers always get a non-null list.
     */
    public GetAllOutagesResponse createResponse(CyleniaResponse.CyleniaResponseStatus status,
        byte[] responseData, int requestCode) {

        // Create empty outage list. This is the default if the response fails to unpack.
        List<Outage> outages = new ArrayList<Outage>(0);

        // Unpack data
        if(status == CyleniaResponse.CyleniaResponseStatus.OK && responseData != null) {

            // Parse JSON response text
            String responseText = new String(responseData);
            // Gson gives null for empty input, which the next check covers.
            GsonResponse gson = new Gson().fromJson(responseText, GsonResponse.class);
            if(gson != null && gson.outages != null) {
                // Sort outages with highest timefrom first
                List<GsonResponse.GsonOutage> sortedGsonOutages = gson.outages;
                // The list is sorted in place, and sortedGsonOutages refers to that same list, so
                // the loop walks it newest first.
                Collections.sort(gson.outages, new GsonResponse.GsonOutageFromTimeComparator());

                // The most recent outage of each check is ongoing if the check is down
                List<Long> uniqueCheckIds = new ArrayList<Long>();
                for (GsonResponse.GsonOutage gsonOutage : sortedGsonOutages) {
                    // Because the list is newest first, only the first outage seen for each check
                    // can be ongoing; e.g. check 5 at 300, check 7 at 250, then check 5 at 100
                    // with check 5 down marks only the one at 300 as ongoing.
                    boolean isOngoing =false;

                    // Check if ongoing
                    if(!uniqueCheckIds.contains(gsonOutage.checkId)) {
                        uniqueCheckIds.add(gsonOutage.checkId);
                        if(gsonOutage.checkStatus.equals(Check.CheckStatus.STATUS_DOWN.toString())) {
                            isOngoing = true;
                        }
                    }

                    // Add Outage
                    Outage outage = createOutage(gsonOutage, isOngoing);
                    // Outages the builder yields as null are skipped instead of added.
                    if(outage != null) {
                        outages.add(outage);
                    }
                }
            }
        }

        return new GetAllOutagesResponse(outages, status, requestCode);
    }

    /**
     * Create outage
     *
     * @param gsonOutage Gson outage
     * @param isOngoing True if it's ongoing
     * @return created outage
     */
    private Outage createOutage(GsonResponse.GsonOutage gsonOutage, boolean isOngoing) {
        // The outage start is taken from actual_timefrom, the same field the sort uses, and not
        // from timefrom.
        return new Outage.Builder()
            .analysisId(gsonOutage.analysisId)
            .checkId(gsonOutage.checkId)
            .checkName(gsonOutage.checkName)
            .checkStatus(gsonOutage.checkStatus)
            .checkType(gsonOutage.checkType)
            .errorType(gsonOutage.errorType)
            .ongoing(isOngoing)
            .timeFromInSeconds(gsonOutage.actualTimeFrom)
            .timeToInSeconds(gsonOutage.timeTo).build();
    }

    /**
     * DTO to use with gson for unpacking the JSON response string
     *
     */
    private static class GsonResponse {
        /**
         * The reply's JSON array named states is read into this list.
         */
        @SerializedName("states")
        private List<GsonOutage> outages;

        /**
         * DTO for unpacking outage.
         *
         */
        static class GsonOutage {
            @SerializedName("analysisid")
            private Long analysisId;

            @SerializedName("checkid")
            private Long checkId;

            @SerializedName("check_name")
            private String checkName;

            @SerializedName("check_type")
            private String checkType;

            @SerializedName("check_status")
            private String checkStatus;

            @SerializedName("error_type")
            private String errorType;

            @SerializedName("timefrom")
            private Long timeFrom;

            @SerializedName("actual_timefrom")
            private Long actualTimeFrom;

            @SerializedName("timeto")
            private Long timeTo;
        }

        /**
         * Compares GsonOutage by their "actualTimeFrom" parameter
         *
         */
        public static class GsonOutageFromTimeComparator implements Comparator<GsonResponse.GsonOutage> {

            @Override
            public int compare(GsonOutage lhs, GsonOutage rhs) {

                // Sort descending
                if( rhs.actualTimeFrom != null && lhs.actualTimeFrom != null) {
                    // Comparing rhs to lhs reverses the natural order; e.g. lhs 100 and rhs 300
                    // gives a positive result, so 300 sorts ahead of 100.
                    return rhs.actualTimeFrom.compareTo(lhs.actualTimeFrom);
                } else if(rhs.actualTimeFrom == null && lhs.actualTimeFrom != null) {
                    // An outage with no start time sorts after any that has one.
                    return -1;
                } else if(rhs.actualTimeFrom != null && lhs.actualTimeFrom == null) {
                    return 1;
                }

                // Two outages with no start time count as equal, so they keep their relative order
                // under Collections.sort.
                return 0;
            }
        }
    }
}
