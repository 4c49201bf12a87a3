package com.cylenia.android.pingdomapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.settings.SettingsManager;
import com.cylenia.android.pingdomapp.testhost.ApiServerRule;
import com.cylenia.android.pingdomapp.testhost.Host;
import com.cylenia.android.pingdomapp.testhost.Session;
import com.cylenia.android.pingdomapp.ui.home.HomeActivity;
import com.cylenia.android.pingdomapp.ui.onboarding.WhatsNewActivity;
import com.cylenia.android.prime.R;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    private static final String DATA = "{\"users\": [{\"id\": 1, \"email\": \"ann@example.com\", \"password\": \"secret\","
            + " \"alerting_engine\": 1, \"accounts\": {\"10\": \"owner\"}, \"contact_ids\": []}],"
            + " \"accounts\": [{\"account_id\": 10, \"account_name\": \"Example Shop\", \"account_email\": \"ann@example.com\","
            + " \"account_description\": \"Shop sites\", \"account_company\": \"\", \"contacts\": [], \"recipes\": [],"
            + " \"checks\": [{\"id\": 1000, \"name\": \"Shop front\", \"type\": \"http\", \"hostname\": \"shop.example.com\","
            + " \"status\": \"up\", \"resolution\": 1, \"created\": 1760000000, \"results\": []}]}], \"probes\": []}";

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final Host host = new Host();

    @Test
    public void anyoneLoggedOutLogsInThroughTheLoginAndLandsHome() {
        api.start(DATA);
        Activity login = host.start(new Intent(context, LandingActivity.class));
        assertTrue(login instanceof LoginActivity);

        ((EditText) login.findViewById(R.id.email_form_field)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.password_form_field)).setText("secret");
        login.findViewById(R.id.login_button).performClick();
        Activity home = host.settle();
        assertTrue(home instanceof HomeActivity);
        assertEquals("Shop sites", ((TextView) home.findViewById(R.id.account_name)).getText().toString());
        assertEquals("ann@example.com", ((TextView) home.findViewById(R.id.account_email)).getText().toString());

        home.findViewById(R.id.sliding_menu_checks_cell).performClick();
        List<String> texts = Host.visibleTexts(host.settle());
        assertTrue(texts.toString(), texts.contains("Shop front"));
    }

    @Test
    public void aLoggedInUserGoesHomeThroughWhatsNewUntilTheOnboardingIsFinished() throws Exception {
        api.start(DATA);
        Session.logIn("ann@example.com", "secret");
        assertEquals(WhatsNewActivity.class, host.start(new Intent(context, LandingActivity.class)).getClass());

        SettingsManager.getInstance().finishOnboarding(context);
        assertEquals(HomeActivity.class, host.start(new Intent(context, LandingActivity.class)).getClass());
    }
}
