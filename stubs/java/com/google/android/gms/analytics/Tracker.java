/*
 * Stand-in for Google Analytics' Tracker (play-services-analytics; Google Maven only): writes each hit it
 * is sent, with the current screen name, to the Android log.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private static final String TAG = "GAv4";

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        Log.i(TAG, "Hit for " + trackingId + ": " + hit);
    }
}
