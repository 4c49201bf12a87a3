/*
 * Checks where launching LandingActivity leads, judged by the class of the activity the host shows
 * at the end. With nothing stored it leads to LoginActivity. After Session.logIn has stored
 * credentials and the accounts fetched from the API server, it leads to WhatsNewActivity until
 * SettingsManager records the onboarding as finished, and after that to HomeActivity.
 */
package com.cylenia.android.pingdomapp.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.cylenia.android.pingdomapp.settings.SettingsManager;
import com.cylenia.android.pingdomapp.testhost.ApiServerRule;
import com.cylenia.android.pingdomapp.testhost.Host;
import com.cylenia.android.pingdomapp.testhost.Session;
import com.cylenia.android.pingdomapp.ui.home.HomeActivity;
import com.cylenia.android.pingdomapp.ui.onboarding.WhatsNewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher's routes; the log in through the form that follows is in LoginLogoutTest. */
@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    /**
     * One user who owns account 10. Session.logIn fetches the accounts with this same email and
     * password, so the two must match.
     */
    private static final String DATA = "{\"users\": [{\"email\": \"ann@example.com\", \"password\": \"secret\","
            + " \"accounts\": {\"10\": \"owner\"}}], \"accounts\": [{\"account_id\": 10, \"account_email\": \"ann@example.com\"}]}";

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final Host host = new Host();

    @Test
    public void anyoneLoggedOutGoesToTheLogin() {
        // No server is started and no session is stored here, so the route is decided with an
        // empty state.
        assertEquals(LoginActivity.class, host.start(new Intent(context, LandingActivity.class)).getClass());
    }

    @Test
    public void aLoggedInUserGoesHomeThroughWhatsNewUntilTheOnboardingIsFinished() throws Exception {
        api.start(DATA);
        Session.logIn("ann@example.com", "secret");
        assertEquals(WhatsNewActivity.class, host.start(new Intent(context, LandingActivity.class)).getClass());

        // The finished onboarding is stored in settings, so it changes the route taken by the next
        // launch, which starts a fresh LandingActivity.
        SettingsManager.getInstance().finishOnboarding(context);
        assertEquals(HomeActivity.class, host.start(new Intent(context, LandingActivity.class)).getClass());
    }
}
