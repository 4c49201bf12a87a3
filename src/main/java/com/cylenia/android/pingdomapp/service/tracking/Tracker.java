/*
 * Declares a single record operation that takes a TrackingEvent and returns a boolean.
 */
package com.cylenia.android.pingdomapp.service.tracking;

public interface Tracker {
        public boolean record(TrackingEvent event);
    }
