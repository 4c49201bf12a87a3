/*
 * Robolectric tests of the home screen, run against a local API server seeded with JSON before
 * each test. Each test logs in, starts an activity through open, acts by clicking views and then
 * calls host.settle before asserting. Most assertions check which fragment fills the container and
 * which drawer cell is selected, and assertShown checks both. The seed from logIn is shared by
 * every test: account 10 has two checks down and one up, and account 11 has one check up. The
 * badge count, the names and the settings-cell visibility asserted below all depend on it.
 */
package com.cylenia.android.pingdomapp.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.cylenia.android.pingdomapp.settings.SettingsManager;
import com.cylenia.android.pingdomapp.testhost.ApiServerRule;
import com.cylenia.android.pingdomapp.testhost.Host;
import com.cylenia.android.pingdomapp.testhost.Session;
import com.cylenia.android.pingdomapp.ui.DrawerMenuView;
import com.cylenia.android.pingdomapp.ui.activity.LandingActivity;
import com.cylenia.android.pingdomapp.ui.checklist.ChecksFragment;
import com.cylenia.android.pingdomapp.ui.contactsettings.SettingsFragment;
import com.cylenia.android.pingdomapp.ui.help.HelpFragment;
import com.cylenia.android.pingdomapp.ui.onboarding.WelcomeActivity;
import com.cylenia.android.pingdomapp.ui.onboarding.WhatsNewActivity;
import com.cylenia.android.pingdomapp.ui.outagelist.OutagesFragment;
import com.cylenia.android.prime.R;
import com.cylenia.stub.server.CyleniaApiServer;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own rule and server.
     * api.start must run before Session.logIn.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Starts and settles the activities of one test; the activity returned by settle or start is
     * the one the test treats as being in front.
     */
    private final Host host = new Host();
    private final Context context = RuntimeEnvironment.getApplication();

    /** Ann owns account 10 (two checks down now, one up after an outage) and may read account 11. */
    @Before
    public void logIn() throws Exception {
        // The server's time fields are in seconds. With now in seconds, now - 600 puts the start
        // of each down outage ten minutes ago.
        long now = System.currentTimeMillis() / 1000;
        // Shared fragment spliced into checks 1 and 2: status down with one outage that has a
        // start and no timeto.
        String down = "\"status\": \"down\", \"outages\": [{\"actual_timefrom\": " + (now - 600) + "}]";
        // The user holds owner on account 10 and read-write on account 11; the tests expect the
        // settings cell visible for 10 and gone for 11. Blog's past outage runs from now - 7200 to
        // now - 3600, so it lasted one hour.
        api.start("{\"users\": [{\"email\": \"ann@example.com\", \"password\": \"secret\", \"alerting_engine\": 2,"
                + " \"accounts\": {\"10\": \"owner\", \"11\": \"read-write\"}, \"contact_ids\": [{\"contact_id\": 100, \"primary\": true}]}],"
                + " \"accounts\": [{\"account_id\": 10, \"account_name\": \"Shop\", \"account_email\": \"ann@example.com\","
                + " \"account_description\": \"\", \"account_company\": \"\", \"contacts\": [{\"id\": 100, \"type\": \"User\", \"devices\": []}],"
                + " \"checks\": [{\"id\": 1, \"name\": \"Shop front\", " + down + "}, {\"id\": 2, \"name\": \"Cart\", " + down + "},"
                + " {\"id\": 3, \"name\": \"Blog\", \"status\": \"up\", \"outages\": [{\"actual_timefrom\": " + (now - 7200) + ", \"timeto\": " + (now - 3600) + "}]}]},"
                + " {\"account_id\": 11, \"account_name\": \"Labs\", \"account_email\": \"labs@example.com\", \"account_description\": \"\","
                + " \"account_company\": \"\", \"checks\": [{\"id\": 4, \"name\": \"Labs API\", \"status\": \"up\"}]}]}");
        // Runs after start so the login goes to the server that already holds these credentials.
        Session.logIn("ann@example.com", "secret");
    }

    @Test
    public void drawerItemsShowTheirFragmentsAndANotificationShowsTheOutages() {
        // With no extras the home opens on the outages item.
        FragmentActivity home = open(new Intent(context, HomeActivity.class));
        assertShown(home, OutagesFragment.class, R.id.sliding_menu_outages_cell);
        // Name and email are joined with a space, so one assertion covers both labels of the
        // current account, 10.
        assertEquals("Shop ann@example.com", text(home, R.id.account_name) + " " + text(home, R.id.account_email));
        assertEquals(View.VISIBLE, home.findViewById(R.id.sliding_menu_settings_cell).getVisibility());

        click(home, R.id.sliding_menu_checks_cell);
        assertShown(home, ChecksFragment.class, R.id.sliding_menu_checks_cell);
        click(home, R.id.sliding_menu_help_cell);
        assertShown(home, HelpFragment.class, R.id.sliding_menu_help_cell);
        click(home, R.id.sliding_menu_settings_cell);
        assertShown(home, SettingsFragment.class, R.id.sliding_menu_settings_cell);

        // Delivers the intent to the running activity, as onNewIntent would, instead of starting a
        // second one. The flag must bring back the outages item even though settings is shown.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home,
                new Intent(context, HomeActivity.class).putExtra("isStartedFromNotification", true));
        host.settle();
        assertShown(home, OutagesFragment.class, R.id.sliding_menu_outages_cell);
    }

    @Test
    public void pickingAnotherAccountShowsItsChecks() {
        // Item index 1 opens the list that shows check names, which the next assertion relies on.
        FragmentActivity home = open(new Intent(context, HomeActivity.class).putExtra("displayFragmentId", 1));
        assertTrue(Host.visibleTexts(home).contains("Shop front"));
        // Records how many requests exist now, so only those made after the account switch are
        // checked below.
        int before = api.server().requests().size();

        click(home, R.id.accounts_bar);
        // Advances the main looper 250 ms so the toggle's rotation finishes; 180 degrees means the
        // accounts list is open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(180f, home.findViewById(R.id.toggle_accounts_button).getRotation(), 0f);
        ((ViewGroup) home.findViewById(R.id.accounts_list)).getChildAt(0).performClick();
        host.settle();

        List<String> shown = Host.visibleTexts(home);
        assertTrue(shown.toString(), shown.contains("Labs API") && !shown.contains("Shop front"));
        // Every request after the switch must carry account-id 11, and each failure message names
        // the path of the offending request.
        for (CyleniaApiServer.Call call : api.server().requests().subList(before, api.server().requests().size())) {
            assertEquals(call.path, "11", call.headers.get("account-id"));
        }
        assertEquals("Labs labs@example.com", text(home, R.id.account_name) + " " + text(home, R.id.account_email));
        // Account 11 is read-write rather than owned, and the settings cell is expected gone.
        assertEquals(View.GONE, home.findViewById(R.id.sliding_menu_settings_cell).getVisibility());
    }

    @Test
    public void afterARotationPickingAnotherAccountShowsTheItemShownBefore() {
        // Help is chosen through the item's ordinal, so the assertion after the account switch
        // shows the choice was kept.
        open(new Intent(context, HomeActivity.class).putExtra("displayFragmentId", DrawerMenuView.Item.HELP.ordinal()));
        // recreate() builds a new activity as a rotation would; the old instance is no longer
        // used, so the test keeps only the new one.
        FragmentActivity home = (FragmentActivity) host.controller().recreate().get();

        click(home, R.id.accounts_bar);
        ((ViewGroup) home.findViewById(R.id.accounts_list)).getChildAt(0).performClick();
        host.settle();

        // Help must survive both the recreation and the account switch, rather than falling back
        // to the default item.
        assertEquals(HelpFragment.class, home.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        assertEquals("Labs labs@example.com", text(home, R.id.account_name) + " " + text(home, R.id.account_email));
    }

    @Test
    public void outagesItemCountsTheChecksDownNow() {
        FragmentActivity home = open(new Intent(context, HomeActivity.class));
        // Shop front and Cart are down and Blog is up, so the badge reads 2.
        assertEquals("2", text(home, R.id.badgeTextView));
        assertEquals(View.VISIBLE, home.findViewById(R.id.badgeTextView).getVisibility());
    }

    @Test
    public void welcomeRegistersThePushContactAndSkipsToTheChecks() {
        // The extra sends the start on to the welcome screen, which open returns here as a plain
        // Activity.
        Activity welcome = open(new Intent(context, HomeActivity.class).putExtra("isLaunchWelcomeActivity", true));
        assertTrue(welcome instanceof WelcomeActivity);
        // The pager is the carousel's first child.
        ViewPager pages = (ViewPager) ((ViewGroup) welcome.findViewById(R.id.carouselView)).getChildAt(0);
        assertEquals(4, pages.getAdapter().getCount());
        // Walks to the first device of contact 100 on account 10. The seed left devices empty, so
        // one present here was registered while the welcome screen opened.
        JsonObject device = api.server().data().getAsJsonArray("accounts").get(0).getAsJsonObject()
                .getAsJsonArray("contacts").get(0).getAsJsonObject().getAsJsonArray("devices").get(0).getAsJsonObject();
        assertEquals(SettingsManager.getInstance().getGcmDeviceId(context), device.get("deviceID").getAsString());
        // Follows from alerting_engine 2 in the seed.
        assertTrue(SettingsManager.getInstance().isNewAlerting(context));

        // Index 3 is the last of the four pages, where the skip button is shown.
        pages.setCurrentItem(3);
        host.settle();
        // findButton returns the first shown Button, so a button on a page that is off screen is
        // not clicked.
        findButton(pages).performClick();
        FragmentActivity home = (FragmentActivity) host.settle();

        assertTrue(welcome.isFinishing() && SettingsManager.getInstance().isOnboardingFinished(context));
        assertShown(home, ChecksFragment.class, R.id.sliding_menu_checks_cell);
    }

    @Test
    public void whatsNewContinuesHome() {
        // For this session the landing activity leads to the what's-new screen, as the next line
        // asserts.
        Activity whatsNew = host.start(new Intent(context, LandingActivity.class));
        assertTrue(whatsNew instanceof WhatsNewActivity);
        assertEquals(View.GONE, whatsNew.findViewById(R.id.indicator).getVisibility());

        whatsNew.findViewById(R.id.skip_text).performClick();
        FragmentActivity home = (FragmentActivity) host.settle();

        assertTrue(SettingsManager.getInstance().isOnboardingFinished(context));
        assertShown(home, OutagesFragment.class, R.id.sliding_menu_outages_cell);
    }

    /**
     * The unchecked cast lets callers assign the result to FragmentActivity or Activity. A wrong
     * type fails with ClassCastException at the caller.
     */
    private <T extends Activity> T open(Intent intent) {
        @SuppressWarnings("unchecked") T activity = (T) host.start(intent);
        return activity;
    }

    /**
     * Settles after each click, because the fragment switch and its loading finish only after
     * pending work runs.
     */
    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        host.settle();
    }

    private static void assertShown(FragmentActivity home, Class<?> fragment, int cell) {
        assertEquals(fragment, home.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        assertTrue(home.findViewById(cell).isSelected());
    }

    /**
     * Throws if the id is missing or is not a TextView, which fails the test.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search in child order. For a ViewGroup it returns the first descendant Button
     * that is shown, otherwise null. A leaf is returned only if it is a Button; its caller then
     * checks isShown, so at the top level an unshown button is returned only when the view passed
     * in is itself that button.
     */
    private static Button findButton(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button button = findButton(((ViewGroup) view).getChildAt(i));
            if (button != null && button.isShown()) {
                return button;
            }
        }
        return view instanceof Button ? (Button) view : null;
    }
}
