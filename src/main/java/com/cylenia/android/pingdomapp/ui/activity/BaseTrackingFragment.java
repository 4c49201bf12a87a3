package com.cylenia.android.pingdomapp.ui.activity;

import android.support.v4.app.Fragment;

import com.cylenia.android.pingdomapp.service.tracking.TrackingClient;

public class BaseTrackingFragment extends Fragment {

    /**
     * Whether the fragment is shown to the user, also as a page of a ViewPager.
     */
    protected boolean isFragmentVisible() {
        return isAdded() && !isHidden() && getUserVisibleHint();
    }

    protected void sendEvent(String category, String action, String label) {
        TrackingClient.sendEvent(category, action, label);
    }
}
