/*
 * Carries the HTTP status of a failed API call and whether it was refused as unauthorized, so
 * callers can tell a credentials problem from other failures.
 */
package com.cylenia.android.pingdomapp.com;

public class CyleniaApiException extends Exception {
    private static final long serialVersionUID = 1L;
    private static final int STATUS_UNAUTHORIZED = 401;

    private final boolean unauthorized;

    public CyleniaApiException(int statusCode, boolean unauthorized) {
        super("HTTP status " + statusCode);
        this.unauthorized = unauthorized;
    }

    /**
     * Derives the flag from the status: 401 gives true, and a 500 with its cause gives false.
     */
    public CyleniaApiException(int statusCode, Exception cause) {
        super("HTTP status " + statusCode, cause);
        this.unauthorized = statusCode == STATUS_UNAUTHORIZED;
    }

    public boolean isUnauthorized() {
        return unauthorized;
    }
}
