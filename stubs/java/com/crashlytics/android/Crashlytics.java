/*
 * Stand-in for Crashlytics (com.crashlytics.android, Crashlytics 2.x; not on Maven Central), a crash-report
 * service: log() writes the breadcrumb to the Android log instead of a crash report.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
