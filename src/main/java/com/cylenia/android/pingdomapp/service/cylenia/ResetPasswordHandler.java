/*
 * Turns a password-reset intent into an HTTPS POST that carries the email, sends it through the
 * injected fetcher, and wraps the HTTP status in a response. handleIntent checks the action,
 * builds a ResetPasswordRequest from the intent's parameter bundle, then calls createUri,
 * createHttpRequest and addHttpParams in that order before fetching. The response code is read
 * from the same fetcher after fetch, so the fetcher holds state between those two calls.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cylenia.android.pingdomapp.com.HTTPFetcher;
import com.cylenia.android.pingdomapp.com.HTTPRequest;

/**
 * Handler for PasswordResetRequests
 */
public class ResetPasswordHandler implements CyleniaHandler {
    static final String PARAM_EMAIL = "email";

    private HTTPFetcher mHttpFetcher;

    /**
     * Rejects a null fetcher when the handler is built, so handleIntent can use it without
     * checking.
     */
    ResetPasswordHandler(HTTPFetcher fetcher) {
        mHttpFetcher = fetcher;

        if(mHttpFetcher == null) {
            throw new NullPointerException("HTTP fetcher is null.");
        }
    }

    @Override
    public CyleniaResponse handleIntent(Intent intent) {
        // Any intent with a different action is refused with IllegalArgumentException before any
        // request is built.
        if (!intent.getAction().equals(CyleniaService.ACTION_ResetPassword))
            throw new IllegalArgumentException("Intent action is " + intent.getAction());

        Bundle parameters = intent.getBundleExtra(CyleniaService.EXTRA_REQUEST_PARAMETERS);
        ResetPasswordRequest request = new ResetPasswordRequest(parameters);
        Uri uri = createUri(request);
        HTTPRequest httpRequest = createHttpRequest(intent, uri);
        addHttpParams(httpRequest, request);

        mHttpFetcher.fetch(httpRequest);
        // Must follow fetch, because the code comes from the fetcher's state after that call;
        // statusForCode then maps it to a status.
        int responseCode = mHttpFetcher.getResponseCode();
        CyleniaResponse.CyleniaResponseStatus status = CyleniaResponse.statusForCode(responseCode);

        return new ResetPasswordResponse(status, responseCode);
    }

    /**
     *  Creates URI pointing to the Cylenia Reset password API.
     *  @return Uri.
     */
    private Uri createUri(ResetPasswordRequest request) {
        Uri.Builder uri_builder = new Uri.Builder();
        uri_builder.scheme("https");
        uri_builder.authority("api.cylenia.com");
        uri_builder.path("/api/2.0/mailpasswd");

        Uri uri = uri_builder.build();
        return uri;
    }

    /**
     * Creates HTTP request basing on the service request.
     *
     * @param cyleniaServiceIntent Cylenia service intent.
     * @param uri The request URI.
     * @return HTTP request.
     */
    private HTTPRequest createHttpRequest(Intent cyleniaServiceIntent, Uri uri) {
        String appKey = cyleniaServiceIntent.getStringExtra(CyleniaService.EXTRA_REQUEST_API_KEY);
        // Falls back to -1 when the intent carries no account id extra.
        long accountId = cyleniaServiceIntent.getLongExtra(CyleniaService.EXTRA_REQUEST_ACCOUNT_ID, -1);
        // The first two arguments are fixed to "anonymous"; only the account id and the app key
        // come from the intent.
        HTTPRequest httpRequest = new HTTPRequest("anonymous", "anonymous", accountId, appKey);

        httpRequest.setHttpMethod(HTTPFetcher.HTTPMethod.POST);
        httpRequest.setUri(uri);

        return httpRequest;
    }

    private void addHttpParams(HTTPRequest request, ResetPasswordRequest passwordRequest) {
        // The email is the only parameter sent with the POST.
        request.putParameter(PARAM_EMAIL, passwordRequest.getEmail());
    }
}
