/*
 * Picks the first real screen, starts it and finishes itself, so pressing back there does not
 * return to this activity. The login check comes first, so the stored onboarding flag is never
 * read for a logged-out user.
 */
package com.cylenia.android.pingdomapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClientImpl;
import com.cylenia.android.pingdomapp.service.tracking.TrackingClient;
import com.cylenia.android.pingdomapp.settings.SettingsManager;
import com.cylenia.android.pingdomapp.ui.home.HomeActivity;
import com.cylenia.android.pingdomapp.ui.onboarding.WhatsNewActivity;

/**
 * The launcher: a logged-in user goes home (through what's new until the onboarding is finished),
 * anyone else to the login.
 */
public class LandingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrackingClient.setPage(TrackingClient.PAGE_LANDING);

        Class<?> next;
        if (!new CyleniaClientImpl(this).isUserLoggedIn()) {
            next = LoginActivity.class;
        } else if (SettingsManager.getInstance().isOnboardingFinished(this)) {
            next = HomeActivity.class;
        } else {
            next = WhatsNewActivity.class;
        }
        startActivity(new Intent(this, next));
        finish();
    }
}
