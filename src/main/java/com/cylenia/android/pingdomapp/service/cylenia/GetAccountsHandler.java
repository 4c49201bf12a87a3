/*
 * Retrieves the list of Cylenia accounts together with the current account. handleIntent checks
 * the action and builds a GET to the accounts endpoint, using the username, password, API key and
 * account id from the intent extras. It runs the request on the fetcher and maps the response code
 * to a status. createResponse then parses an OK body into GsonResponse and converts each
 * GsonAccount into an Account through createAccount and Account.Builder.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.cylenia.android.pingdomapp.com.HTTPFetcher;
import com.cylenia.android.pingdomapp.com.HTTPFetcher.HTTPMethod;
import com.cylenia.android.pingdomapp.com.HTTPRequest;
import com.cylenia.android.pingdomapp.model.Account;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaResponse.CyleniaResponseStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Class implements {@link CyleniaHandler} interface and responsible for handling
 * API calls to retrieve all accounts and recalculating result from HTTP
 * response to {@link GetAccountsResponse} object.
 */
public class GetAccountsHandler implements CyleniaHandler {

	private HTTPFetcher mHttpFetcher;
	
	public GetAccountsHandler(HTTPFetcher httpFetcher) {
		if (httpFetcher == null) {
			throw new NullPointerException("HTTP fetcher is null.");
		}
		mHttpFetcher = httpFetcher;
	}

	@Override
	public CyleniaResponse handleIntent(Intent intent) {
		if (!intent.getAction().equals(CyleniaService.ACTION_GetAccounts)) {
			throw new IllegalArgumentException("Intent action is " + intent.getAction());
		}
	    
	    Uri uri = createUri();
	    HTTPRequest httpRequest = createHttpRequest(intent, uri);
	    
	    mHttpFetcher.fetch(httpRequest);
	    
	    byte[] responseData = mHttpFetcher.getResponseData();
	    int responseCode = mHttpFetcher.getResponseCode();
	    CyleniaResponseStatus status = CyleniaResponse.statusForCode(responseCode);
	    
	    return createResponse(responseData, status);
	}

	private HTTPRequest createHttpRequest(Intent intent, Uri uri) {
		String username = intent.getStringExtra(CyleniaService.EXTRA_REQUEST_USERNAME);
		String password = intent.getStringExtra(CyleniaService.EXTRA_REQUEST_PASSWORD);
	    String apiKey = intent.getStringExtra(CyleniaService.EXTRA_REQUEST_API_KEY);
	    // -1 is sent when no account id extra is present.
	    long accountId = intent.getLongExtra(CyleniaService.EXTRA_REQUEST_ACCOUNT_ID, -1);
	    
	    HTTPRequest httpRequest = new HTTPRequest(username, password, accountId, apiKey);
	    httpRequest.setHttpMethod(HTTPMethod.GET);
	    httpRequest.setUri(uri);
	    
	    return httpRequest;
	}
	
	private Uri createUri() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("https")
			   .authority("api.cylenia.com")
			   .path("/api/2.0/accounts");
		return builder.build();
	}
	
	private CyleniaResponse createResponse(byte[] responseData, CyleniaResponseStatus status) {
		// The list is never null: it is returned empty when the status is not OK, when the body is
		// missing or parses to null, or when the "accounts" array is absent.
		List<Account> cyleniaAccounts = new ArrayList<Account>();
		Account currentAccount = null;
		
		if (status == CyleniaResponseStatus.OK && responseData != null) {
			Gson gson = new Gson();
			GsonResponse response = gson.fromJson(new String(responseData), GsonResponse.class);
			
			if (response != null) {
				if (response.accounts != null) {
					for (GsonResponse.GsonAccount gsonAccount : response.accounts) {
						Account account = createAccount(gsonAccount);
						
						// createAccount returns null for a null array element, as in a JSON array
						// like [null, {...}], so such entries are skipped rather than added.
						if (account != null) {
							cyleniaAccounts.add(account);
						}
					}
				}
				
				if (response.currentAccount != null) {
					// currentAccount stays null when the body has no "current_account" object.
					currentAccount = createAccount(response.currentAccount);
				}
			}
		}
		
		return new GetAccountsResponse(cyleniaAccounts, currentAccount, status);
	}
	
	/**
	 * Copies every mapped field onto the builder; fields missing from the JSON arrive as null,
	 * including the boxed id.
	 */
	private Account createAccount(GsonResponse.GsonAccount gsonAccount) {
		Account account = null;
		
		if (gsonAccount != null) {
			Account.Builder builder = new Account.Builder();
			account = builder.id(gsonAccount.id)
					.name(gsonAccount.name).email(gsonAccount.email)
					.description(gsonAccount.description)
					.company(gsonAccount.company)
					.accessLevel(gsonAccount.accessLevel)
					.build();
		}
		
		return account;
	}
	
	/**
	 * Expected body: {"accounts": [{...}, ...], "current_account": {...}}, where each account
	 * object uses the account_id, account_name, account_email, account_description,
	 * account_company and access_level keys.
	 */
	private static class GsonResponse {
		@SerializedName("accounts")
		private List<GsonAccount> accounts;
		@SerializedName("current_account")
		private GsonAccount currentAccount;
		
		static class GsonAccount {
			@SerializedName("account_id")
			Long id;
			@SerializedName("account_name")
			String name;
			@SerializedName("account_email")
			String email;
			@SerializedName("account_description")
			String description;
			@SerializedName("account_company")
			String company;
			@SerializedName("access_level")
			String accessLevel;
		}
	}
}
