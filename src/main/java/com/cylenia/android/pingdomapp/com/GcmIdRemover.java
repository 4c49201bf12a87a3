/*
 * Deletes a registered GCM id for a contact by sending a DELETE to the same android endpoint that
 * GcmIdCreator posts to. The contact id and GCM id must be set before remove(). remove builds the
 * request from them and throws a CyleniaApiException on any non-2xx status.
 */
package com.cylenia.android.pingdomapp.com;

import android.net.Uri;

import org.apache.commons.lang3.StringUtils;

public class GcmIdRemover {

	private final String mUsername;
	private final String mPassword;
	private final long mAccountId;

	private long mContactId = -1;

	private String mGcmId = "";

	public GcmIdRemover(String username, String password, long accountId) {
		mUsername = StringUtils.defaultString(username, "");
		mPassword = StringUtils.defaultString(password, "");
		mAccountId = accountId;
	}

	public void setContactId(long contactId) {
		mContactId = contactId;
	}

	public void setGcmId(String gcmId) {
		mGcmId = StringUtils.defaultString(gcmId, "");
	}

	public void remove() throws CyleniaApiException {
		// A new fetcher is created on each call instead of being injected, so the response state
		// read below belongs to this request alone.
		HTTPFetcher httpFetcher = new HTTPFetcher();
		httpFetcher.fetch(createHttpRequest());
		if (httpFetcher.getResponseCode() / 100 != 2) {
			throw new CyleniaApiException(httpFetcher.getResponseCode(), httpFetcher.getCause());
		}
	}

	private HTTPRequest createHttpRequest() {
		HTTPRequest httpRequest = new HTTPRequest(mUsername, mPassword, mAccountId, "YOUR_APP_KEY");
		httpRequest.setHttpMethod(HTTPFetcher.HTTPMethod.DELETE);
		httpRequest.setUri(createUri());
		putParameters(httpRequest);
		return httpRequest;
	}

	private Uri createUri() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("https");
		builder.encodedAuthority("api.cylenia.com");
		builder.path("/api/2.0/android/" + mContactId);
		return builder.build();
	}

	private void putParameters(HTTPRequest httpRequest) {
		// With an empty GCM id, the DELETE goes out with no deviceID parameter.
		if (mGcmId.length() > 0) {
			httpRequest.putParameter(GcmIdCreator.PARAM_DEVICE_ID, mGcmId);
		}
	}
}
