/*
 * Stand-in for Google Play services' ConnectionResult (play-services-basement; Google Maven only):
 * the result code the availability check returns.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
