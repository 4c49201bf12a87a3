/*
 * Sends a create-account request to the Cylenia API and turns the reply into a
 * CreateAccountResponse. handleIntent checks the action and reads the request parameters bundle
 * into a CreateAccountRequest. It then builds an HTTPS POST to the account endpoint with
 * placeholder credentials and adds the email, password, check host and check name as request
 * parameters. After the shared fetcher runs, its response code is mapped to a status.
 * createResponse adds the error description and message from the body only when that status is
 * NETWORK_ERROR.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.cylenia.android.pingdomapp.com.HTTPFetcher;
import com.cylenia.android.pingdomapp.com.HTTPFetcher.HTTPMethod;
import com.cylenia.android.pingdomapp.com.HTTPRequest;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaResponse.CyleniaResponseStatus;

import org.apache.commons.lang3.StringUtils;

/**
 * Class implements {@link CyleniaHandler} interface and responsible for handling
 * API calls to create new account and recalculating result from HTTP
 * response to {@link CyleniaResponse} object.
 */
public class CreateAccountHandler implements CyleniaHandler {

	// Request parameters
	static final String PARAM_EMAIL      = "email";
	static final String PARAM_PASSWORD   = "password";
	static final String PARAM_CHECK_HOST = "checkhost";
	static final String PARAM_CHECK_NAME = "checkname";
	
	/**
	 * Performs the request and holds its outcome: handleIntent reads the code and body back from
	 * it after fetch, so no other request may use it in between.
	 */
	private HTTPFetcher mHttpFetcher;
	
	CreateAccountHandler(HTTPFetcher httpFetcher) {
		mHttpFetcher = httpFetcher;
		if (mHttpFetcher == null) {
			throw new NullPointerException("HTTP fetcher is null.");
		}
	}

	@Override
	public CyleniaResponse handleIntent(Intent intent) {
		// Comparing from the constant side lets a null action reach the IllegalArgumentException
		// instead of throwing on the call itself.
		if (!CyleniaService.ACTION_CreateAccount.equals(intent.getAction())) {
			throw new IllegalArgumentException("Intent action is " + intent.getAction());
		}
		
	    Bundle params = intent.getBundleExtra(CyleniaService.EXTRA_REQUEST_PARAMETERS);
	    CreateAccountRequest request = CreateAccountRequest.create(params);
	    Uri uri = createUri();
	    HTTPRequest httpRequest = createHttpRequest(intent, uri);
	    addHttpParams(httpRequest, request);
	    
	    mHttpFetcher.fetch(httpRequest);
	    
	    int responseCode = mHttpFetcher.getResponseCode();
	    byte[] responseData = mHttpFetcher.getResponseData();
	    CyleniaResponseStatus status = CyleniaResponse.statusForCode(responseCode);
	    
	    return createResponse(status, responseData);
	}
	
	private Uri createUri() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("https")
			   .authority("api.cylenia.com")
			   .path("/api/2.0/account");
		return builder.build();
	}
	
	private HTTPRequest createHttpRequest(Intent intent, Uri uri) {
	    String apiKey = intent.getStringExtra(CyleniaService.EXTRA_REQUEST_API_KEY);
	    // Falls back to -1 when the intent carries no account id extra.
	    long accountId = intent.getLongExtra(CyleniaService.EXTRA_REQUEST_ACCOUNT_ID, -1);
	    
	    // Since during account creation there is no username and password, use "anonymous"
	    HTTPRequest httpRequest = new HTTPRequest("anonymous", "anonymous", accountId, apiKey);
	    httpRequest.setHttpMethod(HTTPMethod.POST);
	    httpRequest.setUri(uri);
	    
	    return httpRequest;
	}
	
	private void addHttpParams(HTTPRequest httpRequest, CreateAccountRequest request) {
		httpRequest.putParameter(PARAM_EMAIL, request.getEmail());
		httpRequest.putParameter(PARAM_PASSWORD, request.getPassword());
		httpRequest.putParameter(PARAM_CHECK_HOST, request.getCheckHost());
		httpRequest.putParameter(PARAM_CHECK_NAME, request.getCheckName());
	}
	
	private CyleniaResponse createResponse(CyleniaResponseStatus status, byte[] responseData) {
	    CreateAccountResponse response;

		// Only a NETWORK_ERROR that comes with a body gets its error details parsed; OK and every
		// other status get a bare response that carries just the status.
		if (CyleniaResponseStatus.OK == status) {
			response = new CreateAccountResponse(status);
		} else if (CyleniaResponseStatus.NETWORK_ERROR == status && responseData != null) {
			String json = StringUtils.defaultString(new String(responseData), "");
			
			try {
				// If the body is empty or has no "error" object, errorGson or its error field is
				// null and the dereference below throws, which the general catch turns into the
				// fixed "500" message.
				ErrorResponseGson errorGson = new Gson().fromJson(json, ErrorResponseGson.class);
				response = new CreateAccountResponse(status, errorGson.error.statusDescription, errorGson.error.errorMessage);
			} catch (JsonSyntaxException jsonE) {// Error response JSON doesn't have expected structure
				response = new CreateAccountResponse(status); 
			} catch (Exception e) { // Unexpected error occurred	
				response = new CreateAccountResponse(CyleniaResponseStatus.NETWORK_ERROR, "500", "Problems with accessing the Cylenia service. Please try again");
			}
		} else {// Other error status or no response data
			response = new CreateAccountResponse(status);
		}
		
		return response;
	}
	
	/**
	 * Mirrors an error body shaped like {"error": {"statuscode": ..., "statusdesc": ...,
	 * "errormessage": ...}}; only the description and the message are passed on to the response.
	 */
	private static class ErrorResponseGson {
		@SerializedName("error")
		ErrorGson error;
		
		private static class ErrorGson {
			@SerializedName("statuscode")
			int statusCode;
			@SerializedName("statusdesc")
			String statusDescription;
			@SerializedName("errormessage")
			String errorMessage;
		}
	}
}
