/*
 * Registers a device's GCM id for a contact by POSTing to that contact's android endpoint. Callers
 * set the contact id, GCM id and device name before calling create(), since the URI and form
 * parameters are built from those fields at call time. create only checks that the reply is 2xx.
 */
package com.cylenia.android.pingdomapp.com;

import android.net.Uri;

import org.apache.commons.lang3.StringUtils;

public class GcmIdCreator {

	/**
	 * These constants are package-visible so GcmIdRemover reuses the same deviceID key.
	 */
	static final String PARAM_DEVICE_ID = "deviceID";
	static final String PARAM_TYPE = "type";
	static final String PARAM_NAME = "name";
	static final String VALUE_GCM = "gcm";

	private final HTTPFetcher httpFetcher;
	private final String username;
	private final String password;
	private final long accountId;

	/**
	 * Stays at -1 if setContactId is never called, which yields the path /api/2.0/android/-1.
	 */
	private long mContactId = -1;

	private String mGcmId = "";

	private String deviceName = "";

	public GcmIdCreator(HTTPFetcher httpFetcher, String username, String password, long accountId) {
		this.httpFetcher = httpFetcher;
		this.username = StringUtils.defaultString(username, "");
		this.password = StringUtils.defaultString(password, "");
		this.accountId = accountId;
	}

	public void setContactId(long contactId) {
		mContactId = contactId;
	}

	public void setGcmId(String gcmId) {
		mGcmId = StringUtils.defaultString(gcmId, "");
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = StringUtils.defaultString(deviceName, "");
	}

	public void create() throws CyleniaApiException {
		httpFetcher.fetch(createHttpRequest());
		if (httpFetcher.getResponseCode() / 100 != 2) {
			throw new CyleniaApiException(httpFetcher.getResponseCode(), httpFetcher.getCause());
		}
	}

	private HTTPRequest createHttpRequest() {
		HTTPRequest httpRequest = new HTTPRequest(username, password, accountId, "YOUR_APP_KEY");
		httpRequest.setHttpMethod(HTTPFetcher.HTTPMethod.POST);
		httpRequest.setUri(createUri());
		putPostParameters(httpRequest);
		return httpRequest;
	}

	private Uri createUri() {
		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.scheme("https");
		uriBuilder.encodedAuthority("api.cylenia.com");
		uriBuilder.path("/api/2.0/android/" + mContactId);
		return uriBuilder.build();
	}

	private void putPostParameters(HTTPRequest httpRequest) {
		// Blank values are left out instead of being sent empty: with no GCM id and no device
		// name, only type=gcm is posted.
		if (mGcmId.length() > 0) {
			httpRequest.putParameter(PARAM_DEVICE_ID, mGcmId);
		}
		httpRequest.putParameter(PARAM_TYPE, VALUE_GCM);
		if (deviceName.length() > 0) {
			httpRequest.putParameter(PARAM_NAME, deviceName);
		}
	}
}
