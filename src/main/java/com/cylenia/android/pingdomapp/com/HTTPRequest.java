/*
 * Holds the mutable description of one request that HTTPFetcher carries out: the method (GET
 * unless set otherwise), the URI, Bundles of parameters and headers, and optional Basic
 * credentials. The four-argument constructor pre-fills an App-Version header, the API key header
 * and, when given, an account-id header. The put methods ignore null keys and null string values,
 * so nothing null enters the Bundles through them.
 */
package com.cylenia.android.pingdomapp.com;

import android.net.Uri;
import android.os.Bundle;

public class HTTPRequest {
    /**
     * Header names that the four-argument constructor uses as keys in httpHeaders.
     */
    public final static String API_KEY = "App-Key";
    public final static String ACCOUNT_ID = "account-id";
    /**
     * Package-private; HTTPFetcher reads httpMethod directly and everything else through the
     * getters.
     */
    HTTPFetcher.HTTPMethod httpMethod;
    Uri uri;
    Bundle parameters;
    Bundle httpHeaders;
    String username;
    String password;

    /**
     * Both Bundles are created here and never replaced, so getParameters and getHttpHeaders always
     * return the same live, non-null objects.
     */
    public HTTPRequest() {
        super();
        httpMethod = HTTPFetcher.HTTPMethod.GET;
        parameters = new Bundle();
        httpHeaders = new Bundle();
    }

    /**
     * Prepares http headers for this api request
     */
    public HTTPRequest(String username, String password, long accountId, String apiKey) {
        this();
        setUsername(username);
        setPassword(password);
        final String appVersionHeaderName = "App-Version";
        final String appVersionHeaderValue = "com.cylenia.android.prime v3.6.5-267";
        putHttpHeader(appVersionHeaderName, appVersionHeaderValue);
        // A null apiKey is dropped by putHttpHeader, so the header is then left out.
        putHttpHeader(API_KEY, apiKey);
        // -1 means no account, so the header is skipped; 42 gives "account-id: 42".
        if (accountId != -1) {
            putHttpHeader(ACCOUNT_ID, String.valueOf(accountId));
        }
    }

    public HTTPFetcher.HTTPMethod getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(HTTPFetcher.HTTPMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Bundle getParameters() {
        return parameters;
    }

    /**
     * Returns the boxed value of any stored type, or null when the key is absent.
     */
    public Object getParameter(String key) {
        return parameters.get(key);
    }

    /**
     * The String overload ignores null values, while the primitive overloads always store; any
     * overload replaces an earlier value under the same key, even one of another type.
     */
    public void putParameter(String key, String value) {
        if (key != null && value != null) {
            parameters.putString(key, value);
        }
    }

    public void putParameter(String key, float value) {
        if (key != null) {
            parameters.putFloat(key, value);
        }
    }

    public void putParameter(String key, int value) {
        if (key != null) {
            parameters.putInt(key, value);
        }
    }

    public void putParameter(String key, long value) {
        if (key != null) {
            parameters.putLong(key, value);
        }
    }

    public void putParameter(String key, double value) {
        if (key != null) {
            parameters.putDouble(key, value);
        }
    }

    public void putParameter(String key, boolean value) {
        if (key != null) {
            parameters.putBoolean(key, value);
        }
    }

    public Bundle getHttpHeaders() {
        return httpHeaders;
    }

    /**
     * getString returns null for an absent key.
     */
    public String getHttpHeader(String key) {
        return httpHeaders.getString(key);
    }

    public void putHttpHeader(String key, String value) {
        if (key != null && value != null) {
            httpHeaders.putString(key, value);
        }
    }

    public String getUsername() {
        return username;
    }

    /**
     * HTTPFetcher sends Basic credentials only when both username and password are non-null.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
