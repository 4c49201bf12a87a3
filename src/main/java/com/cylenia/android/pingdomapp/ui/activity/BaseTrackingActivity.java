package com.cylenia.android.pingdomapp.ui.activity;

import com.cylenia.android.pingdomapp.service.tracking.TrackingClient;

public class BaseTrackingActivity extends BaseActivity {

    /**
     * Sends an event without a label to the analytics tracker.
     */
    protected void sendEvent(String category, String action) {
        TrackingClient.sendEvent(category, action, "");
    }
}
