/*
 * Opens CheckDetailsActivity for one check the way the checks list does: it first starts the API
 * server with an account holding that check, then logs in with Session.logIn. open turns the
 * relative "AGO n" times into absolute epoch seconds and builds the server data with single quotes
 * swapped for double quotes. reopen passes the server's own copy of the check, fetched with
 * RegularChecksRetriever and serialised with Gson, as the "check" extra. Tests read labels, the
 * chart, the outage list, the recorded performance requests and the server's check status, and
 * they edit the server data in place to cause errors.
 */
package com.cylenia.android.pingdomapp.ui.checkdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cylenia.android.pingdomapp.com.RegularChecksRetriever;
import com.cylenia.android.pingdomapp.settings.SettingsManager;
import com.cylenia.android.pingdomapp.testhost.ApiServerRule;
import com.cylenia.android.pingdomapp.testhost.Host;
import com.cylenia.android.pingdomapp.testhost.Session;
import com.cylenia.android.pingdomapp.testhost.Ui;
import com.cylenia.android.pingdomapp.ui.chart2.CustomLineChart;
import com.cylenia.android.pingdomapp.ui.onboarding.WhatsNewActivity;
import com.cylenia.android.pingdomapp.ui.outagetimeline.HTTPIssueDetailsActivity;
import com.cylenia.android.prime.R;
import com.cylenia.stub.server.CyleniaApiServer;
import com.github.mikephil.charting.components.XAxis;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckDetailsActivityTest {

    /**
     * Seconds in a day. performanceWindows divides a request's to−from span by it to get the
     * window in days.
     */
    private static final long DAY = 86400;
    // Last day: up 3 times, down once in a 10 min outage with an analysis; 3 days ago up again; 3.5 days ago an outage of 1 h
    private static final String SHOP = "{'id': 1000, 'name': 'Shop front', 'type': 'http', 'hostname': 'shop.example.com',"
            + " 'status': 'up', 'resolution': 1, 'tags': [{'name': 'shop', 'type': 'u', 'count': 2}],"
            + " 'results': [{'time': AGO 7200, 'status': 'up', 'responsetime': 200}, {'time': AGO 7140, 'status': 'down'},"
            + " {'time': AGO 3600, 'status': 'up', 'responsetime': 400}, {'time': AGO 3540, 'status': 'up', 'responsetime': 300},"
            + " {'time': AGO 259200, 'status': 'up', 'responsetime': 500}],"
            + " 'outages': [{'analysisid': 5000, 'error_type': 'timeout', 'timefrom': AGO 7140, 'actual_timefrom': AGO 7140,"
            + " 'timeto': AGO 6540}, {'error_type': 'dns', 'timefrom': AGO 302400,"
            + " 'actual_timefrom': AGO 302400, 'timeto': AGO 298800}]}";

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final Host host = new Host();

    /** Starts the stand-in with the check ("AGO n": n seconds before now), logs in and opens the check as the list does. */
    private Activity open(String check) throws Exception {
        // Whole seconds since the epoch, the unit the check's times use. For example, with now at
        // 1,000,000, "AGO 7200" becomes 992800.
        long now = System.currentTimeMillis() / 1000;
        // appendReplacement copies the text before each match and then the computed time, and
        // appendTail copies what follows the last match. A check with no "AGO" is copied
        // unchanged.
        Matcher ago = Pattern.compile("AGO (\\d+)").matcher(check);
        StringBuffer checkJson = new StringBuffer();
        while (ago.find()) {
            ago.appendReplacement(checkJson, String.valueOf(now - Long.parseLong(ago.group(1))));
        }
        ago.appendTail(checkJson);
        // Every single quote becomes a double quote, so a check string cannot contain an
        // apostrophe inside a name.
        api.start(("{'users': [{'email': 'ann@example.com', 'password': 'secret', 'accounts': {'10': 'owner'}}],"
                + " 'accounts': [{'account_id': 10, 'checks': [" + checkJson + "]}]}").replace('\'', '"'));
        // This must follow api.start, because the login fetches the accounts from the running
        // server.
        Session.logIn("ann@example.com", "secret");
        return reopen();
    }

    private Activity reopen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckDetailsActivity.class);
        // The extra is built from the server's current copy, so a status changed on the server
        // shows up on the next reopen.
        intent.putExtra("check", new Gson().toJson(serverCheck()));
        return host.start(intent);
    }

    private com.cylenia.android.pingdomapp.model.Check serverCheck() {
        // Account 10 holds only the one check built by open, so element 0 is that check.
        return new RegularChecksRetriever("ann@example.com", "secret", 10).retrieve().getChecks().get(0);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static int statusIcon(Activity activity) {
        // The resource id the status icon's background was created from, which the tests compare
        // with mipmap ids.
        return shadowOf(activity.findViewById(R.id.check_status_icon).getBackground()).getCreatedFromResId();
    }

    private static int points(Activity activity) {
        // The number of entries in the chart's first data set.
        return ((CustomLineChart) activity.findViewById(R.id.chart_view)).getData().getDataSets().get(0).getEntryCount();
    }

    /** "to-from (days) resolution" of each performance request so far. */
    private List<String> performanceWindows() {
        List<String> windows = new ArrayList<>();
        for (CyleniaApiServer.Call call : api.server().requests()) {
            // Only the performance summary requests for check 1000 count. A missing to or from
            // reads as 0. For example, to−from of 604800 with hour resolution gives "7 hour".
            if (call.path.startsWith("/api/2.0/summary.performance/1000")) {
                windows.add((call.param("to", 0) - call.param("from", 0)) / DAY + " " + call.param("resolution"));
            }
        }
        return windows;
    }

    @Test
    public void showsTheCheckWithItsUptimeTagsAndOutages() throws Exception {
        Activity activity = open(SHOP);

        assertEquals("Shop front HTTP", text(activity, R.id.check_name) + " " + text(activity, R.id.check_type));
        assertEquals(R.mipmap.icon_check_up, statusIcon(activity));
        // 7 days (the default): 4 minutes up, 1 down
        assertEquals("80.00%", text(activity, R.id.check_detail_uptime_label));
        assertEquals("1m", text(activity, R.id.check_detail_downtime_label));
        ViewGroup tags = activity.findViewById(R.id.tags_container);
        // The tag's count and name come from the check's one tag: 2 and "shop".
        assertEquals("2 shop", text(tags, R.id.count) + " " + text(tags, R.id.name));

        assertEquals("Issues (2)", text(activity, R.id.check_detail_fragment_total_issues_header_label));
        ListView outages = activity.findViewById(R.id.outages_list);
        View newest = outages.getAdapter().getView(0, null, outages);
        // Newest first: the timeout outage lasts 7140−6540 = 600 s, shown as 10m. The dns outage
        // lasts 302400−298800 = 3600 s, shown as 1h.
        assertEquals("timeout 10m duration", text(newest, R.id.error_type) + " " + text(newest, R.id.outage_duration_value));
        assertEquals("1h duration", text(outages.getAdapter().getView(1, null, outages), R.id.outage_duration_value));
        // Only the outage with an analysis opens its timeline
        outages.performItemClick(null, 1, 1);
        // Clicking the dns outage, which has no analysisid, starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        outages.performItemClick(null, 0, 0);
        Intent timeline = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(HTTPIssueDetailsActivity.class.getName(), timeline.getComponent().getClassName());
        // The timeline receives the outage carrying analysis id 5000.
        assertTrue(timeline.getStringExtra("outage").contains("5000"));
    }

    @Test
    public void switchingTheIntervalChangesTheWindowAndThePointsAndIsKept() throws Exception {
        Activity activity = open(SHOP);
        // The chosen interval first, then the others prefetched into the cache
        assertEquals("[7 hour, 30 day, 1 hour]", performanceWindows().toString());
        // 7 days of hourly points is 168, within a tolerance of 1.
        assertEquals(24 * 7, points(activity), 1);

        activity.findViewById(R.id.check_details_filter_btn).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Position 3 of the popup is the 30-day entry, as the two assertions that follow show.
        menu.performItemClick(null, 3, 3);
        host.settle();
        assertEquals(30, points(activity), 1);
        assertEquals(30, SettingsManager.getInstance().getSelectedTimeIntervalInDays(activity));
        // the labels of the last days are dates of their own
        XAxis axis = ((CustomLineChart) activity.findViewById(R.id.chart_view)).getXAxis();
        // Neighbouring x values 28 and 29 must format to different labels.
        assertNotEquals(axis.getValueFormatter().getFormattedValue(28f, axis), axis.getValueFormatter().getFormattedValue(29f, axis));

        Spinner spinner = activity.findViewById(R.id.time_interval_selector);
        spinner.setSelection(CheckDetailsActivity.TIME_INTERVAL_24_HOURS_POSITION);
        host.settle();
        assertEquals(24, points(activity), 1);
        // Within the last 24 hours there are 3 up results and 1 down, so the uptime is 3/4 = 75%.
        assertEquals("75.00%", text(activity, R.id.check_detail_uptime_label));
        // Still three requests: the 1-day window was already prefetched, so choosing it sends
        // nothing new.
        assertEquals(3, performanceWindows().size());

        reopen();
        // The fourth request, made by a fresh screen, asks for the 1-day window, so the chosen
        // interval is kept across opens.
        assertEquals("1 hour", performanceWindows().get(3));
    }

    @Test
    public void pausingMakesTheStandInReportTheCheckPaused() throws Exception {
        Activity activity = open(SHOP);

        activity.findViewById(R.id.check_is_active_toggle).performClick();
        host.settle();
        List<String> puts = new ArrayList<>();
        for (CyleniaApiServer.Call call : api.server().requests()) {
            if (call.method.equals("PUT")) {
                puts.add(call.path + " " + call.params);
            }
        }
        // Exactly one PUT is sent for the pause, with paused=true and the check's id as checkids.
        assertEquals("[/api/2.0/checks {paused=true, checkids=1000}]", puts.toString());
        assertEquals("paused", serverCheck().getStatus());
        assertEquals(R.mipmap.icon_check_paused, statusIcon(activity));

        // A second click resumes the check, and the server reports it "up" again.
        activity.findViewById(R.id.check_is_active_toggle).performClick();
        host.settle();
        assertEquals("up", serverCheck().getStatus());
    }

    @Test
    public void anIntervalWithoutDataShowsTheEmptyChart() throws Exception {
        // Created now: the stand-in has a single hour of performance, too little for a graph
        Activity activity = open("{'id': 1000, 'name': 'New', 'type': 'http', 'status': 'unknown', 'created': AGO 0}");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_text).getVisibility());
        // Even without data, the chart's x range ends at 7, the default interval in days.
        assertEquals(7, ((CustomLineChart) activity.findViewById(R.id.chart_view)).getData().getXMax(), 0);
        assertEquals("No issues", text(activity, R.id.check_detail_fragment_total_issues_header_label));
    }

    @Test
    public void aNetworkErrorShowsTheErrorDialogAndAnAuthorizationErrorReturnsToTheLandingScreen() throws Exception {
        FragmentActivity activity = (FragmentActivity) open(SHOP);
        // The server's check now has id 1001, so the pause request the screen sends for check 1000
        // fails.
        api.server().data().getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonArray("checks").get(0)
                .getAsJsonObject().addProperty("id", 1001);

        activity.findViewById(R.id.check_is_active_toggle).performClick();
        host.settle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("message_dialog"));
        // The progress indicator must be hidden again after the failure.
        assertEquals(View.GONE, Ui.progress(activity).getVisibility());
        // the check was not paused
        assertTrue(((ToggleButton) activity.findViewById(R.id.check_is_active_toggle)).isChecked());

        // A changed password on the server makes the credentials stored on the device fail, which
        // is the authorization error path.
        api.server().data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("password", "changed");
        activity.findViewById(R.id.check_is_active_toggle).performClick();
        // LandingActivity sends the user, still logged in on the device, on to the onboarding
        assertTrue(host.settle() instanceof WhatsNewActivity);
        // The progress indicator of the screen that was left must be hidden as well.
        assertEquals(View.GONE, Ui.progress(activity).getVisibility());
    }

    @Test
    public void aLongNameLeavesRoomForTheSpinnerAndARotationShowsEachPartOnce() throws Exception {
        // wider than the header (Robolectric measures a character as a pixel)
        Activity activity = open(SHOP.replace("Shop front", "Shop front ".repeat(30)));
        View header = activity.findViewById(R.id.check_details_header_container);
        // The room left for the name is the header's inner width minus the spinner's width, and
        // the name must fit within it.
        int room = header.getWidth() - header.getPaddingLeft() - header.getPaddingRight()
                - activity.findViewById(R.id.time_interval_selector).getWidth();
        assertTrue(activity.findViewById(R.id.check_name).getWidth() + " > " + room,
                activity.findViewById(R.id.check_name).getWidth() <= room);

        // A recreate, as a rotation does, must leave each of the three fragments in the manager
        // exactly once and in this order.
        FragmentActivity rotated = (FragmentActivity) host.recreate();
        List<String> parts = new ArrayList<>();
        for (Fragment fragment : rotated.getSupportFragmentManager().getFragments()) {
            parts.add(fragment.getClass().getSimpleName());
        }
        assertEquals("[CheckDetailsInfoFragment, CheckDetailsResponseTimeFragment, CheckDetailsOutagesFragment]",
                parts.toString());
    }

}
