/*
 * Rebuilds a typed CyleniaResponse from an intent sent by CyleniaService. The intent's action
 * picks the response class, and Gson parses the response-data extra, which holds JSON bytes, into
 * that class. This reverses the service's own encoding, where the response's getAction becomes the
 * intent action and its JSON becomes the byte extra.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

import android.content.Intent;

import com.google.gson.Gson;

public class CyleniaResponseFactory {
    public static CyleniaResponse createResponse(Intent intent) throws IllegalArgumentException {
        String action = intent.getAction();
        // Both values are read before either is checked; a missing action or data extra ends in
        // NullPointerException before any parsing.
        byte[] data = intent.getByteArrayExtra(CyleniaService.EXTRA_RESPONSE_DATA);

        if (action == null) {
            throw new NullPointerException("Action is null.");
        }

        if (data == null) {
            throw new NullPointerException("Data is null.");
        }

        CyleniaResponse response;

        // Each branch maps one ACTION_* constant to its response class; for example, an intent
        // with action ACTION_GetCheckList is parsed as GetCheckListResponse. A new service action
        // needs a branch here as well as one in the service's handler selection.
        if (action.equals(CyleniaService.ACTION_GetCheckList)) {
            Gson gson = new Gson();
            // new String(data) uses the platform default charset, the same one the service's
            // json.getBytes() used to encode the data.
            response = gson.fromJson(new String(data), GetCheckListResponse.class);
        }
        else if (action.equals(CyleniaService.ACTION_GetAccountSettings)) {
            Gson gson = new Gson();
            response = gson.fromJson(new String(data), GetAccountSettingsResponse.class);
        }
        else if (action.equals(CyleniaService.ACTION_GetOutageTimeline)) {
            Gson gson = new Gson();
            response = gson.fromJson(new String(data), GetOutageTimelineResponse.class);
        }
        else if (action.equals(CyleniaService.ACTION_GetAllOutages)) {
            Gson gson = new Gson();
            response = gson.fromJson(new String(data), GetAllOutagesResponse.class);
        }
        else if (action.equals(CyleniaService.ACTION_GetPerformanceIntervals)) {
            Gson gson = new Gson();
            response = gson.fromJson(new String(data), GetPerformanceIntervalsResponse.class);
        }
        else if (action.equals(CyleniaService.ACTION_ModifyChecks)) {
            Gson gson = new Gson();
            response = gson.fromJson(new String(data), ModifyChecksResponse.class);
        }
        else if (action.equals(CyleniaService.ACTION_GetAccounts)) {
            Gson gson = new Gson();
            response = gson.fromJson(new String(data), GetAccountsResponse.class);
        }
        else if (action.equals(CyleniaService.ACTION_GetCheckTags)) {
            Gson gson = new Gson();
            response = gson.fromJson(new String(data), GetCheckTagsResponse.class);
        }
        else if (action.equals(CyleniaService.ACTION_CreateAccount)) {
            Gson gson = new Gson();
            response = gson.fromJson(new String(data), CreateAccountResponse.class);
        }
        else if (action.equals(CyleniaService.ACTION_ResetPassword)) {
            Gson gson = new Gson();
            response = gson.fromJson(new String(data), ResetPasswordResponse.class);
        }
        else if (action.equals(CyleniaService.ACTION_GET_ALERTING_ENGINE)) {
            Gson gson = new Gson();
            response = gson.fromJson(new String(data), GetAlertingEngineResponse.class);
        }
        else if (action.equals(CyleniaService.ACTION_GET_CHECK_DETAILS)) {
            Gson gson = new Gson();
            response = gson.fromJson(new String(data), GetCheckDetailsResponse.class);
        }
        else {
            // Actions without a branch, ACTION_Cancel and ACTION_Notifications among them, throw
            // IllegalArgumentException.
            throw new IllegalArgumentException("Unsupported action: " + action);
        }

        return response;
    }
}
