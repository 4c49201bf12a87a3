/*
 * Drives the login form and the drawer's logout against the API server started from DATA, then
 * checks both the screen reached and the state left on the server and the device. The private
 * logIn and logOut helpers type, click and let the host settle, and they return the activity shown
 * at the end, so each test asserts on its class. Server state is read through api.server(): the
 * recorded requests, the data it holds, and the device list of account 8's first contact. Stopping
 * the server partway through a test makes the calls that follow fail.
 */
package com.cylenia.android.pingdomapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.service.AuthService;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClientImpl;
import com.cylenia.android.pingdomapp.settings.SettingsManager;
import com.cylenia.android.pingdomapp.store.CyleniaDBHelper;
import com.cylenia.android.pingdomapp.store.GcmInfoStore;
import com.cylenia.android.pingdomapp.testhost.ApiServerRule;
import com.cylenia.android.pingdomapp.testhost.Host;
import com.cylenia.android.pingdomapp.testhost.Ui;
import com.cylenia.android.pingdomapp.ui.home.HomeActivity;
import com.cylenia.android.prime.R;
import com.cylenia.stub.server.CyleniaApiServer;
import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginLogoutTest {

    /**
     * Contact 81 is the user's primary contact and the first contact of account 8, which is where
     * devices() looks for registrations. The single check "Shop front" is what the checks screen
     * must list after the login.
     */
    private static final String DATA = "{\"users\": [{\"email\": \"ann@example.com\", \"password\": \"secret\", \"alerting_engine\": 2,"
            + " \"accounts\": {\"8\": \"owner\"}, \"contact_ids\": [{\"contact_id\": 81, \"primary\": true}]}],"
            + " \"accounts\": [{\"account_id\": 8, \"account_name\": \"Labs\", \"account_email\": \"ann@example.com\","
            + " \"contacts\": [{\"id\": 81, \"name\": \"Ann\", \"type\": \"User\"}],"
            + " \"checks\": [{\"id\": 800, \"name\": \"Shop front\", \"type\": \"http\", \"status\": \"up\"}]}]}";

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final Host host = new Host();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void logsInThroughTheFormToHomeRegisteringTheDevice() throws Exception {
        api.start(DATA);

        Activity home = logIn(host.start(new Intent(context, LandingActivity.class)), "secret");

        assertTrue(home instanceof HomeActivity);
        String deviceId = SettingsManager.getInstance().getGcmDeviceId(context);
        // The expected JSON is built from the GCM id read back from settings, so only the type and
        // the name are fixed. The list holding exactly one entry shows the device was registered
        // once.
        assertEquals("[{\"deviceID\":\"" + deviceId + "\",\"type\":\"gcm\",\"name\":\"Robolectric\"}]", devices().toString());
        assertEquals("ann@example.com", new CyleniaClientImpl(context).getUsername());
        // The first event the server records for the session must be the one named "Log In".
        assertEquals("Log In", api.server().data().getAsJsonArray("events").get(0).getAsJsonObject().get("_n").getAsString());

        assertEquals("Labs", ((TextView) home.findViewById(R.id.account_name)).getText().toString());
        assertEquals("ann@example.com", ((TextView) home.findViewById(R.id.account_email)).getText().toString());
        // The drawer's checks cell opens the checks list, and settling lets it load the account's
        // only check.
        home.findViewById(R.id.sliding_menu_checks_cell).performClick();
        assertTrue(Host.visibleTexts(host.settle()).contains("Shop front"));
    }

    @Test
    public void refusesAnEmptyFieldAWrongPasswordAndAnUnreachableServer() throws Exception {
        api.start(DATA);
        Activity login = logIn(host.start(new Intent(context, LandingActivity.class)), "");
        String wrongCredentials = Ui.message(login, R.string.message_login_wrong_credentials_error_title,
                R.string.message_login_wrong_credentials_error_description);
        assertEquals(wrongCredentials, Ui.message(login));
        assertEquals(0, api.server().requests().size());

        // assertSame shows that a refused login keeps the same LoginActivity instance and does not
        // start a new screen.
        assertSame(login, logIn(login, "wrong"));
        assertEquals(wrongCredentials, Ui.message(login));
        assertFalse(new CyleniaClientImpl(context).isUserLoggedIn());

        // With the server stopped, even the right password fails, and the network error dialog is
        // shown instead of the credentials error.
        api.server().stop();
        assertSame(login, logIn(login, "secret"));
        assertEquals(Ui.message(login, R.string.message_network_error_title, R.string.message_network_error_description),
                Ui.message(login));
    }

    @Test
    public void aLoginAnsweredWhileTheScreenIsStoppedGoesOnWhenItResumes() throws Exception {
        api.start(DATA);
        Activity login = host.start(new Intent(context, LandingActivity.class));
        Ui.type(login, R.id.email_form_field, "ann@example.com");
        Ui.type(login, R.id.password_form_field, "secret");
        // There is no settle after the click; leaveAndReturn stops and resumes the screen, so the
        // answer arrives while it is stopped and must still lead home once it resumes.
        Ui.click(login, R.id.login_button);

        assertTrue(host.leaveAndReturn() instanceof HomeActivity);
    }

    @Test
    public void aFailedAlertingEngineRequestAfterTheLoginShowsTheErrorAndTheButtonAgain() throws Exception {
        api.start(DATA);
        // the server goes away once the login has succeeded
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver is registered with LocalBroadcastManager before the screen opens,
                // so it is already in place when AuthService broadcasts ACTION_LOGIN. Only the
                // requests made after that broadcast fail.
                api.server().stop();
            }
        }, new IntentFilter(AuthService.ACTION_LOGIN));

        Activity login = logIn(host.start(new Intent(context, LandingActivity.class)), "secret");

        assertTrue(login instanceof LoginActivity);
        assertEquals(Ui.message(login, R.string.message_network_error_title, R.string.message_network_error_description),
                Ui.message(login));
        // The login button must be visible again so the user can retry.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_button).getVisibility());
    }

    @Test
    public void logsOutThroughTheDrawerRemovingTheRegistrationAndTheCredentials() throws Exception {
        api.start(DATA);
        Activity home = logIn(host.start(new Intent(context, LandingActivity.class)), "secret");

        assertTrue(logOut(home) instanceof LoginActivity);
        // After logout, no device remains registered on the account's contact, the client reports
        // logged out, and the stored GCM id is cleared.
        assertEquals(0, devices().size());
        assertFalse(new CyleniaClientImpl(context).isUserLoggedIn());
        assertNull(SettingsManager.getInstance().getGcmDeviceId(context));
    }

    @Test
    public void retriesARemovalThatFailedAtLogOutAtTheNextLogIn() throws Exception {
        api.start(DATA);
        Activity home = logIn(host.start(new Intent(context, LandingActivity.class)), "secret");
        String deviceId = SettingsManager.getInstance().getGcmDeviceId(context);
        String serverState = api.server().data().toString();
        api.server().stop();

        Activity login = logOut(home);
        // With the server down, the removal could not be sent, so the device id waits in
        // GcmInfoStore as a pending removal.
        GcmInfoStore pending = new GcmInfoStore(CyleniaDBHelper.getInstance(context));
        assertEquals(deviceId, pending.getAll().get(0).getDeviceId());

        api.start(serverState);
        assertTrue(logIn(login, "secret") instanceof HomeActivity);
        // The first request the restarted server records is the retried DELETE for the pending
        // device id, sent ahead of the rest of the login's calls.
        CyleniaApiServer.Call retry = api.server().requests().get(0);
        assertEquals("DELETE /api/2.0/android/1 " + deviceId, retry.method + " " + retry.path + " " + retry.param("deviceID"));
        // A successful retry empties the pending store.
        assertEquals(0, pending.getAll().size());
    }

    /**
     * The email is always the one in DATA. The result is whatever the host settles on: the same
     * LoginActivity on a refusal, or HomeActivity.
     */
    private Activity logIn(Activity login, String password) {
        Ui.type(login, R.id.email_form_field, "ann@example.com");
        Ui.type(login, R.id.password_form_field, password);
        Ui.click(login, R.id.login_button);
        return host.settle();
    }

    /**
     * The first settle is needed before Ui.dialog finds the "logout" confirmation, because
     * Ui.dialog returns null while no dialog is shown. The second settle follows the confirmation
     * through to the login screen.
     */
    private Activity logOut(Activity home) {
        Ui.click(home, R.id.sliding_menu_logout_cell);
        host.settle();
        Ui.dialog(home, "logout").findViewById(R.id.positive_btn).performClick();
        return host.settle();
    }

    /**
     * Reads the devices array of the first contact (81) of account 8 in the server's data.
     */
    private JsonArray devices() {
        return api.server().account(8).getAsJsonArray("contacts").get(0).getAsJsonObject().getAsJsonArray("devices");
    }
}
