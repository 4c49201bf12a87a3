/*
 * Stand-in for Google Analytics' Logger (play-services-analytics; Google Maven only). The stand-in
 * tracker writes its hits to the Android log itself, so the log level is not used.
 */
package com.google.android.gms.analytics;

public class Logger {

    public void setLogLevel(int level) {
    }
}
