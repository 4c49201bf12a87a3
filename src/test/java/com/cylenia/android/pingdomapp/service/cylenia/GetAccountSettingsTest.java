/*
 * Sends a GetAccountSettingsRequest through CyleniaClient and catches the local broadcast the
 * service answers with under ACTION_GetAccountSettings. The receiver rebuilds the response from
 * the intent with CyleniaResponseFactory. The last request recorded by the server then shows which
 * account id the client sent.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.cylenia.android.pingdomapp.di.AppModule;
import com.cylenia.android.pingdomapp.testhost.ApiServerRule;
import com.cylenia.android.pingdomapp.testhost.Host;
import com.cylenia.android.pingdomapp.testhost.Session;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GetAccountSettingsTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void settingsOfTheCurrentAccountBroadcast() throws Exception {
        api.start(("{'users': [{'id': 1, 'email': 'ann@example.com', 'password': 'secret', 'accounts': {'10': 'owner'}}],"
                + "'accounts': [{'account_id': 10, 'settings': {'timezone': 'Europe/Stockholm'}}]}").replace('\'', '"'));
        Session.logIn("ann@example.com", "secret");
        Context context = RuntimeEnvironment.getApplication();
        // Host is made before the receiver is registered because its constructor resets the
        // LocalBroadcastManager singleton, which would drop a receiver registered earlier.
        Host host = new Host();
        List<CyleniaResponse> responses = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                responses.add(CyleniaResponseFactory.createResponse(intent));
            }
        }, new IntentFilter(CyleniaService.ACTION_GetAccountSettings));

        new AppModule(context).providesCyleniaClient().send(context, new GetAccountSettingsRequest());
        // settle runs the started service and the network threads until the app is quiet, so the
        // broadcast has been received by the next line.
        host.settle();

        GetAccountSettingsResponse response = (GetAccountSettingsResponse) responses.get(0);
        assertEquals(CyleniaResponse.CyleniaResponseStatus.OK, response.getStatus());
        assertNotNull(response.getSettings());
        // User 1's only account is 10, so the last request's account-id header must carry "10".
        assertEquals("10", api.server().requests().get(api.server().requests().size() - 1).headers.get("account-id"));
    }
}
