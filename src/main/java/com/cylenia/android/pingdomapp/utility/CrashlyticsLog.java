/*
 * Writes a message to the Crashlytics log prefixed with its tag, as "tag: msg".
 */
package com.cylenia.android.pingdomapp.utility;

import com.crashlytics.android.Crashlytics;

public class CrashlyticsLog {
    public static void log(String tag, String msg) {
        Crashlytics.log(tag + ": " + msg);
    }
}
