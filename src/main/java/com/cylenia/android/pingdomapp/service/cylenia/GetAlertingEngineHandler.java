/*
 * Fetches the account's user list from the remote users endpoint with an HTTPS GET, using
 * credentials carried by the intent, and reduces it to the owner's alerting engine, account id and
 * primary contact id. handleIntent checks the action, builds the URI and request, and runs the
 * shared HTTPFetcher. It then reads the fetcher's response code and body, so those reads must
 * follow fetch. createResponse parses the body only when the status is OK and a body exists.
 * Parsing fills private User and ContactId records, and the first owner-level user and its first
 * primary contact are used.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

import android.content.Intent;
import android.net.Uri;

import com.cylenia.android.pingdomapp.com.HTTPFetcher;
import com.cylenia.android.pingdomapp.com.HTTPRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAlertingEngineHandler implements CyleniaHandler {

    /**
     * Holds the result of the last fetch; handleIntent reads its response code and data right
     * after calling fetch.
     */
    private final HTTPFetcher httpFetcher;
    private static final String TAG_ALERTING_ENGINE = "alerting_engine";
    private static final String TAG_USERS = "users";
    private static final String TAG_ACCESS_LEVEL = "access_level";
    private static final String TAG_CONTACT_IDS = "contact_ids";
    private static final String TAG_CONTACT_ID = "contact_id";
    private static final String TAG_PRIMARY = "primary";
    private static final String TAG_ACCOUNT_ID = "account_id";
    private static final String ACCESS_LEVEL_OWNER = "owner";

    /**
     * Only an owner whose alerting engine equals this value gets a primary contact id looked up;
     * any other value leaves the contact id null.
     */
    private static final int ALERTING_ENGINE_NEW = 2;

    GetAlertingEngineHandler(HTTPFetcher httpFetcher) {
        this.httpFetcher = httpFetcher;
    }

    @Override
    public CyleniaResponse handleIntent(Intent intent) {

        // An intent with any other action fails before a network request is built.
        if (!CyleniaService.ACTION_GET_ALERTING_ENGINE.equals(intent.getAction())) {
            throw new IllegalArgumentException("Incorrect intent action: " + intent.getAction());
        }

        Uri uri = createUri();
        HTTPRequest request = createHttpRequest(intent, uri);
        httpFetcher.fetch(request);

        CyleniaResponse.CyleniaResponseStatus status = CyleniaResponse.statusForCode(httpFetcher.getResponseCode());
        return createResponse(httpFetcher.getResponseData(), status);
    }

    private Uri createUri() {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https");
        uriBuilder.authority("api.cylenia.com");
        // Fixed path with no query parameters, so the whole user list comes back and the owner is
        // picked out on the client.
        uriBuilder.path("/api/2.0/users");
        return uriBuilder.build();
    }

    private HTTPRequest createHttpRequest(Intent intent, Uri uri) {

        // Create HTTPRequest
        String username = intent.getStringExtra(CyleniaService.EXTRA_REQUEST_USERNAME);
        String password = intent.getStringExtra(CyleniaService.EXTRA_REQUEST_PASSWORD);
        String apiKey = intent.getStringExtra(CyleniaService.EXTRA_REQUEST_API_KEY);
        // A missing account id extra becomes -1 in the request.
        long accountId = intent.getLongExtra(CyleniaService.EXTRA_REQUEST_ACCOUNT_ID, -1);

        HTTPRequest request = new HTTPRequest(username, password, accountId, apiKey);
        request.setHttpMethod(HTTPFetcher.HTTPMethod.GET);
        request.setUri(uri);
        return request;
    }

    private CyleniaResponse createResponse(byte[] responseData, CyleniaResponse.CyleniaResponseStatus status) {
        Integer alertingEngine = null;
        Long alertingId = null;
        Long accountId = null;
        // A non-OK status or an absent body returns all three values as null, so callers must
        // null-check each getter.
        if (status != CyleniaResponse.CyleniaResponseStatus.OK || responseData == null) {
            return new GetAlertingEngineResponse(status, alertingEngine, alertingId, accountId);
        }

        // Parse JSON response
        List<User> users = parseResponse(responseData);
        User owner = findOwner(users);

        // With no owner in the list the status can still be OK while every value stays null.
        if (owner != null) {
            alertingEngine = owner.alertingEngine;
            accountId = owner.accountId;
            // Example: an owner with alerting_engine 2 and contacts [{contact_id 5, primary
            // false}, {contact_id 9, primary true}] yields contact id 9; with alerting_engine 1 it
            // stays null even though contacts exist.
            if (owner.alertingEngine == ALERTING_ENGINE_NEW && owner.contactIds != null) {
                ContactId primaryId = findPrimaryId(owner.contactIds);
                alertingId = primaryId == null ? null : primaryId.alertingId;
            }
        }

        return new GetAlertingEngineResponse(status, alertingEngine, alertingId, accountId);
    }

    private List<User> parseResponse(byte[] responseData) {
        List<User> users = new ArrayList<User>();
        try {
            JSONObject dataObj = new JSONObject(new String(responseData));
            JSONArray usersArray = dataObj.optJSONArray(TAG_USERS);
            final int usersSize = usersArray.length();
            for (int userIdx = 0; userIdx < usersSize; userIdx++) {
                JSONObject userObj = usersArray.optJSONObject(userIdx);
                if (userObj == null) {
                    continue;
                }
                // Missing keys fall back to defaults: an empty access level never matches the
                // owner level, the account id becomes 0 and the engine becomes 0.
                String accessLevel = userObj.optString(TAG_ACCESS_LEVEL);
                long accountId = userObj.optLong(TAG_ACCOUNT_ID);
                int alertingEngine = userObj.optInt(TAG_ALERTING_ENGINE, 0);

                List<ContactId> contactIds = new ArrayList<ContactId>();
                JSONArray contactIdsArray = userObj.optJSONArray(TAG_CONTACT_IDS);
                if (contactIdsArray != null) {
                    for (int idx = 0; idx < contactIdsArray.length(); idx++) {
                        JSONObject idObj = contactIdsArray.optJSONObject(idx);
                        // Entries lacking either key are dropped, so a contact counts as
                        // non-primary only when its primary flag is actually present and false.
                        if (idObj != null &&
                                idObj.has(TAG_CONTACT_ID) &&
                                idObj.has(TAG_PRIMARY)) {
                            boolean primary = idObj.optBoolean(TAG_PRIMARY);
                            long id = idObj.optLong(TAG_CONTACT_ID);
                            ContactId contactId = new ContactId();
                            contactId.primary = primary;
                            contactId.alertingId = id;
                            contactIds.add(contactId);
                        }
                    }
                }
                User user = new User();
                user.accessLevel = accessLevel;
                user.accountId = accountId;
                user.alertingEngine = alertingEngine;
                user.contactIds = contactIds;
                users.add(user);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return users;
    }

    /**
     * Returns the first user in response order with owner access, or null when none matches or the
     * list is empty.
     */
    private User findOwner(List<User> users) {
        User owner = null;
        for (User user : users) {
            if (ACCESS_LEVEL_OWNER.equals(user.accessLevel)) {
                owner = user;
                break;
            }
        }
        return owner;
    }

    /**
     * Returns the first contact flagged primary, in response order, or null if none is.
     */
    private ContactId findPrimaryId(List<ContactId> ids) {
        ContactId primaryId = null;
        for (ContactId id : ids) {
            if (id.primary) {
                primaryId = id;
                break;
            }
        }
        return primaryId;
    }

    /**
     * Plain holder for one parsed user entry; contactIds is always a list, possibly empty, when
     * built by parseResponse.
     */
    private static class User {
        String accessLevel;
        long accountId;
        int alertingEngine;
        List<ContactId> contactIds;
    }

    private static class ContactId {
        boolean primary;
        long alertingId;
    }
}
