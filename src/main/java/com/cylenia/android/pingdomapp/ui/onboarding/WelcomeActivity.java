/*
 * Shows a four-page onboarding carousel while asking the server in the background which alerting
 * engine the account uses. onCreate injects the client, builds the carousel, registers a local
 * broadcast receiver and then sends the request. The reply comes back as a local broadcast and is
 * turned into a response. On success the handler enables push and stores the engine. When the
 * engine equals NEW_ALERTING_ENGINE and both ids are present, it registers for push messages and
 * posts the registration id to the server. Skipping marks onboarding finished and opens the home
 * screen.
 */
package com.cylenia.android.pingdomapp.ui.onboarding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cylenia.android.pingdomapp.CyleniaApplication;
import com.cylenia.android.pingdomapp.com.GcmIdCreator;
import com.cylenia.android.pingdomapp.com.HTTPFetcher;
import com.cylenia.android.pingdomapp.com.CyleniaApiException;
import com.cylenia.android.pingdomapp.service.cylenia.GetAlertingEngineRequest;
import com.cylenia.android.pingdomapp.service.cylenia.GetAlertingEngineResponse;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaResponse;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaResponseFactory;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaService;
import com.cylenia.android.pingdomapp.service.notification.NotificationService;
import com.cylenia.android.pingdomapp.service.tracking.TrackingClient;
import com.cylenia.android.pingdomapp.settings.SettingsManager;
import com.cylenia.android.pingdomapp.ui.activity.BaseActivity;
import com.cylenia.android.pingdomapp.ui.home.HomeActivity;
import com.cylenia.android.pingdomapp.utility.Utility;
import com.cylenia.android.prime.R;
import com.synnapps.carouselview.CarouselView;

import java.io.IOException;

import javax.inject.Inject;

public class WelcomeActivity extends BaseActivity {
    /**
     * Array order is page order, and the carousel's page count is this array's length, so adding a
     * layout here adds a page.
     */
    private static final int[] LAYOUT_IDS = {
            R.layout.welcome1,
            R.layout.welcome2,
            R.layout.welcome3,
            R.layout.welcome4
    };

    /**
     * Compared against the engine in the server's reply; only this value leads to push
     * registration and upload of the device id.
     */
    private static final int NEW_ALERTING_ENGINE = 2;

    @Inject
    CyleniaClient cyleniaClient;

    private CarouselView carouselView;

    private BroadcastReceiver alertingEngineReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before sendGetAlertingEngineRequest, which dereferences
        // cyleniaClient.
        CyleniaApplication.getDaggerComponent().inject(this);
        setContentView(R.layout.activity_welcome);

        carouselView = (CarouselView) findViewById(R.id.carouselView);
        carouselView.setPageCount(LAYOUT_IDS.length);
        carouselView.setViewListener(this::onCreateViewForCarouselView);

        // Registering before sending means a reply broadcast cannot arrive while no receiver is
        // listening.
        registerLocalReceiver();
        sendGetAlertingEngineRequest();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackingClient.setPage("welcome");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLocalReceiver();
    }

    private void registerLocalReceiver() {
        IntentFilter intentFilter = new IntentFilter(CyleniaService.ACTION_GET_ALERTING_ENGINE);

        // Kept in a field so onDestroy unregisters the same instance that was registered.
        alertingEngineReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onGetAlertingEngineFinished(intent);
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(
                alertingEngineReceiver, intentFilter);
    }

    private void unregisterLocalReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(alertingEngineReceiver);
    }

    private void sendGetAlertingEngineRequest() {
        GetAlertingEngineRequest request = new GetAlertingEngineRequest();
        cyleniaClient.send(this, request);
    }

    private void onGetAlertingEngineFinished(Intent intent) {
        if (CyleniaService.ACTION_GET_ALERTING_ENGINE.equals(intent.getAction())) {
            SettingsManager settingsManager = SettingsManager.getInstance();
            GetAlertingEngineResponse response = (GetAlertingEngineResponse) CyleniaResponseFactory.createResponse(intent);
            // Any non-OK status leaves push, engine and contact settings untouched.
            if (response.getStatus() == CyleniaResponse.CyleniaResponseStatus.OK) {
                settingsManager.enablePush(true, this);
                if (response.getAlertingEngine() != null) {
                    settingsManager.setAlertingEngine(response.getAlertingEngine(), this);
                }

                // The null checks run before the comparison with the int constant, so the boxed
                // values are never unboxed while null. The ids are copied into long locals so the
                // lambda captures plain values.
                if (response.getAlertingEngine() != null
                        && response.getAlertingEngine() == NEW_ALERTING_ENGINE
                        && response.getAlertingContactId() != null && response.getAccountId() != null) {
                    settingsManager.setNewAlertingContactId(response.getAlertingContactId(), this);
                    long accountId = response.getAccountId();
                    long alertingContactId = response.getAlertingContactId();
                    // gcm.register is a blocking network call, so the upload is handed to async
                    // instead of running in this callback.
                    async(() -> sendGcmIdToServer(accountId, alertingContactId));
                }
            }
        }
    }

    /**
     * Registers with the push service, saves the returned id locally, then posts it with the
     * client's credentials, account and contact id. On an IO or API failure the trace is printed
     * and nothing is retried. If only the final create call fails, the locally saved id stays
     * stored.
     */
    private void sendGcmIdToServer(long accountId, long alertingContactId) {

        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
            String gcmRegId = gcm.register(NotificationService.SENDER_ID);
            SettingsManager.getInstance().setGcmDeviceId(gcmRegId, getApplicationContext());

            GcmIdCreator gcmCreator = new GcmIdCreator(new HTTPFetcher(), cyleniaClient.getUsername(), cyleniaClient.getPassword(), accountId);
            gcmCreator.setGcmId(gcmRegId);
            gcmCreator.setDeviceName(Utility.getDeviceName());
            gcmCreator.setContactId(alertingContactId);
            gcmCreator.create();
        } catch (IOException | CyleniaApiException e) {
            e.printStackTrace();
        }
    }

    private View onCreateViewForCarouselView(int position) {
        // The position indexes LAYOUT_IDS and stays within 0 to 3 because the page count was set
        // to the array length. Each page is inflated with no parent.
        return getLayoutInflater().inflate(LAYOUT_IDS[position], null);
    }

    public void onSkipButtonClick(View v) {
        // The label is the current page index as text, so skipping on the third page sends "2".
        TrackingClient.sendEvent("settings", "skip-pressed", "" + carouselView.getCurrentItem());

        SettingsManager.getInstance().finishOnboarding(this);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("displayFragmentId", 1);
        startActivity(intent);
        // Finishing removes the welcome screen from the back stack, so pressing back on the home
        // screen does not return to onboarding.
        finish();
    }
}
