/*
 * Fetches the account settings from the Cylenia API with a GET request. The request is
 * authenticated with the username, password, API key and account id taken from the intent extras.
 * The fetcher's response code is mapped to a status, and only an OK reply with a body is parsed.
 * The body goes through the AccountSettings wrapper into a Settings model, which is returned in a
 * GetAccountSettingsResponse together with the status.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.cylenia.android.pingdomapp.com.HTTPFetcher;
import com.cylenia.android.pingdomapp.com.HTTPFetcher.HTTPMethod;
import com.cylenia.android.pingdomapp.com.HTTPRequest;
import com.cylenia.android.pingdomapp.model.Settings;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaResponse.CyleniaResponseStatus;

/**
 * Class implements {@link CyleniaHandler} interface and responsible for handling
 * API calls for retrieving {@link Settings} information and recalculating result from HTTP
 * response to {@link GetAccountSettingsResponse} object.
 */
public class GetAccountSettingsHandler implements CyleniaHandler {

	private HTTPFetcher httpFetcher;

	GetAccountSettingsHandler(HTTPFetcher httpFetcher) {
		if (httpFetcher == null) {
			throw new NullPointerException("HTTP fetcher is null.");
		}
		this.httpFetcher = httpFetcher;
	}

	@Override
	public CyleniaResponse handleIntent(Intent intent) {
		if (!intent.getAction().equals((CyleniaService.ACTION_GetAccountSettings))) {
			throw new IllegalArgumentException("Intent action is " + intent.getAction());
		}

	    Uri uri = createUri();
	    HTTPRequest httpRequest = createHttpRequest(intent, uri);

	    // The response data and code read below come from this fetch, because the fetcher keeps
	    // the result of its last request.
	    httpFetcher.fetch(httpRequest);

	    byte[] responseData = httpFetcher.getResponseData();
	    int responseCode = httpFetcher.getResponseCode();
		CyleniaResponseStatus status = CyleniaResponse.statusForCode(responseCode);
		// Stays null for any status other than OK, for a missing body, or for a body that Gson
		// parses to null, such as an empty string; the response then carries only the status.
		Settings accountSettings = null;

		if (status == CyleniaResponseStatus.OK && responseData != null) {
			Gson gson = new Gson();
			AccountSettings settings = gson.fromJson(new String(responseData), AccountSettings.class);
			if (settings != null) {
				accountSettings = settings.settings;
			}
		}

	    return new GetAccountSettingsResponse(accountSettings, status);
	}

	private Uri createUri() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("https")
			   .authority("api.cylenia.com")
			   .path("/api/2.0/settings");
		return builder.build();
	}

	private HTTPRequest createHttpRequest(Intent intent, Uri uri) {
		String username = intent.getStringExtra(CyleniaService.EXTRA_REQUEST_USERNAME);
		String password = intent.getStringExtra(CyleniaService.EXTRA_REQUEST_PASSWORD);
	    String apiKey = intent.getStringExtra(CyleniaService.EXTRA_REQUEST_API_KEY);
	    // The account id defaults to -1 when the extra is absent.
	    long accountId = intent.getLongExtra(CyleniaService.EXTRA_REQUEST_ACCOUNT_ID, -1);

	    HTTPRequest httpRequest = new HTTPRequest(username, password, accountId, apiKey);
	    httpRequest.setHttpMethod(HTTPMethod.GET);
	    httpRequest.setUri(uri);

	    return httpRequest;
	}

	/**
	 * Wrapper for a body of the form {"settings": {...}}; Gson fills the Settings model directly
	 * from the inner object.
	 */
	private static class AccountSettings {
		@SerializedName("settings")
		private Settings settings;

		AccountSettings() {}
	}
}
