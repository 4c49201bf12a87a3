/*
 * Robolectric tests of the outages list and of the timeline of an HTTP outage, against a server
 * seeded by openHome. Each test opens the home on the outages item, then often edits the server's
 * JSON. It then asks the activity to show the outages item again, so the list is loaded from the
 * changed data. The tests cover: ordering of current and past outages, grouping of outages that
 * overlap, empty and failed states, pull to refresh and the one-time notification hint. Tapping a
 * row opens its timeline, whose probe names, task details, traceroute and escaped received content
 * are checked.
 */
package com.cylenia.android.pingdomapp.ui.outagelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.model.Account;
import com.cylenia.android.pingdomapp.store.CyleniaDBHelper;
import com.cylenia.android.pingdomapp.store.TableDatesDataSource;
import com.cylenia.android.pingdomapp.testhost.ApiServerRule;
import com.cylenia.android.pingdomapp.testhost.Host;
import com.cylenia.android.pingdomapp.testhost.Session;
import com.cylenia.android.pingdomapp.ui.DrawerMenuView;
import com.cylenia.android.pingdomapp.ui.MessageDialogFragment;
import com.cylenia.android.pingdomapp.ui.home.HomeActivity;
import com.cylenia.android.pingdomapp.ui.outagetimeline.HTTPIssueDetailsActivity;
import com.cylenia.android.pingdomapp.ui.outagetimeline.NewTracerouteActivity;
import com.cylenia.android.pingdomapp.ui.outagetimeline.TaskContentActivity;
import com.cylenia.android.pingdomapp.ui.tmsoutagetimeline.TMSIssueDetailsActivity;
import com.cylenia.android.pingdomapp.utility.TimeUtils;
import com.cylenia.android.prime.R;
import com.cylenia.stub.server.CyleniaApiServer;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OutagesTest {

    /**
     * Taken once per test instance, so the seed, the test data added later and the expected
     * durations all share one clock.
     */
    private final long now = System.currentTimeMillis() / 1000;
    private final long down = now - 600;

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final Host host = new Host();

    /** Ann's account 10: Shop down now, Blog down two hours ago, the transaction Checkout failed a day ago; account 11 is empty. */
    private HomeActivity openHome() throws Exception {
        // Template for one analysis task. The %d and %s slots fill, in order, the analyzer id, IP,
        // response time in ms and a word placed in the traceroute's gateway name. The content
        // holds markup, an ampersand and quotes, to test escaping in the content screen.
        String task = "{'analyzerid': %d, 'hostname': 'shop.example.com', 'ip': '%s', 'responsetime': %d,"
                + " 'traceroute': 'traceroute to shop.example.com\\n 1  gw.%s.net (198.51.100.1)  0.412 ms',"
                + " 'request': {'requestline': 'GET /status HTTP/1.1', 'host': 'shop.example.com', 'useragent': 'Cylenia'},"
                + " 'response': {'responseline': 'HTTP/1.1 500', 'content': '<b>Error</b> & \\\"it\\\"'}}";
        // Written with single quotes, which replace turns into JSON double quotes. The Shop probes
        // log unconfirmed_down at down and down at down + 60, so probe 1 detects and probe 2
        // confirms. Checkout's state lasts 86400 - 86000 = 400 s, which is 6m 40s. Account 11 has
        // no checks.
        api.start(("{'users': [{'id': 1, 'email': 'ann@example.com', 'password': 'secret', 'accounts': {'10': 'owner', '11': 'owner'}}],"
                + "'accounts': [{'account_id': 10, 'account_name': 'Ann', 'checks': ["
                + " {'id': 1000, 'name': 'Shop', 'type': 'http', 'hostname': 'shop.example.com', 'url': '/status', 'status': 'down',"
                + "  'results': [{'probeid': 1, 'time': " + down + ", 'status': 'unconfirmed_down', 'analysisid': 5000},"
                + "   {'probeid': 2, 'time': " + (down + 60) + ", 'status': 'down', 'analysisid': 5000}],"
                + "  'outages': [{'analysisid': 5000, 'error_type': 'HTTP 500', 'timefrom': " + down + ", 'actual_timefrom': " + down + "}],"
                + "  'analyses': [{'id': 5000, 'timefirsttest': " + down + ", 'timeconfirmtest': " + (down + 60) + ", 'tasks': ["
                + String.format(task, 1, "192.0.2.10", 310, "Stockholm") + ", " + String.format(task, 2, "192.0.2.11", 420, "Dallas") + "]}]},"
                + " {'id': 1001, 'name': 'Blog', 'type': 'http', 'status': 'up', 'outages': [{'analysisid': 5001,"
                + "  'error_type': 'Timeout', 'actual_timefrom': " + (now - 7200) + ", 'timeto': " + (now - 3600) + "}]}],"
                + " 'recipes': [{'id': 70, 'name': 'Checkout', 'status': 'SUCCESSFUL', 'active': 'YES', 'interval': 10, 'tags': [],"
                + "  'kitchen': 'Europe', 'revisions': [], 'ingredients': '', 'states': [{'status': 'down', 'from': " + (now - 86400)
                + ", 'to': " + (now - 86000) + ", 'message': 'Element #buy not found'}]}]},"
                + " {'account_id': 11, 'account_name': 'Empty'}],"
                + "'probes': [{'id': 1, 'active': true, 'name': 'Stockholm', 'city': 'Stockholm', 'country': 'Sweden'},"
                + " {'id': 2, 'active': true, 'name': 'Dallas', 'city': 'Dallas', 'country': 'United States'}]}").replace('\'', '"'));
        // Logs in after seeding so the session matches the seeded user.
        Session.logIn("ann@example.com", "secret");
        // Opens on the default item, which lists outages.
        return (HomeActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
    }

    private static PullToRefreshExpandableListView list(Activity home) {
        return (PullToRefreshExpandableListView) home.findViewById(R.id.pull_refresh_expandable_list);
    }

    /** The list's rows as shown, from the first section header on. */
    private static String rows(Activity home) {
        List<String> shown = Host.visibleTexts(home);
        return String.join(", ", shown.subList(Math.max(0, shown.indexOf("Currently down")), shown.size()));
    }

    /**
     * Uses the same number as child index, position and id. With the seed, row 0 is the "Currently
     * down" header, row 1 Shop, row 2 "Recently down", row 3 Blog and row 4 Checkout.
     */
    private Activity tap(Activity home, int row) {
        ExpandableListView listView = list(home).getRefreshableView();
        listView.performItemClick(listView.getChildAt(row), row, row);
        return host.settle();
    }

    /**
     * Counts recorded requests whose path matches exactly, so query strings or other paths are not
     * counted.
     */
    private int requests(String path) {
        int count = 0;
        for (CyleniaApiServer.Call request : api.server().requests()) {
            count += request.path.equals(path) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void ongoingOutageFirstThenPastOnesWithBadgeAndTapsOpenTheirTimelines() throws Exception {
        HomeActivity home = openHome();

        // The ongoing duration may gain seconds by the time it renders, so "( \\d+s)?" accepts
        // both forms. Blog's outage lasted 3600 s, shown as 1h, and started 7200 s ago, shown as 2
        // h ago.
        String expected = "Currently down, 1/3, Ongoing, 10m( \\d+s)?, Shop, HTTP 500, 10 min ago, Recently down,"
                + " Lasted, 1h, Blog, Timeout, 2 h ago, Lasted, 6m 40s, Checkout, Element #buy not found, 1 day ago";
        // matches needs the whole joined text to fit, so extra or reordered rows fail; the text
        // itself is the failure message.
        assertTrue(rows(home), rows(home).matches(expected));
        // Only Shop is down now; Checkout's failure has ended.
        assertEquals("1", ((TextView) home.findViewById(R.id.badgeTextView)).getText().toString());

        // the old alerting engine and no registered contact: the hint comes once
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("Notification Dialog");
        assertNotNull(dialog);
        dialog.dismiss();
        // Shows the outages item again; the hint must not come back.
        home.onMenuItemClicked(DrawerMenuView.Item.OUTAGES);
        host.settle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("Notification Dialog"));

        // pull to refresh loads again
        int loads = requests("/api/2.0/summary.outage.all");
        View pull = list(home);
        // Down, move and up share one timestamp. The finger goes from y 0 to y 2000, far enough to
        // trigger a refresh; x stays at 10.
        long time = SystemClock.uptimeMillis();
        // Each pair is an action code and a y position; the code is cast back to int for
        // MotionEvent.obtain.
        for (float[] touch : new float[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 2000}, {MotionEvent.ACTION_UP, 2000}}) {
            pull.onTouchEvent(MotionEvent.obtain(time, time, (int) touch[0], 10, touch[1], 0));
        }
        host.settle();
        assertEquals(loads + 1, requests("/api/2.0/summary.outage.all"));
        assertTrue(rows(home), rows(home).matches(expected));
        // The refresh indicator must be cleared once the reload has finished.
        assertFalse(list(home).isRefreshing());

        // Row 4 is Checkout, a transaction check, so it opens the transaction timeline for recipe
        // 70.
        Activity transaction = tap(home, 4);
        assertTrue(transaction instanceof TMSIssueDetailsActivity);
        assertEquals(70, transaction.getIntent().getLongExtra("recipeId", 0));
        // Row 1 is Shop, an HTTP check.
        assertTrue(tap(home, 1) instanceof HTTPIssueDetailsActivity);
    }

    @Test
    public void pastOutagesOfChecksDownTogetherAreGroupedAndExpanded() throws Exception {
        HomeActivity home = openHome();
        // Shop was also down, a hundred seconds after Blog
        JsonObject past = new JsonObject();
        // Shop's extra outage runs from now - 7100 to now - 7000, so it lasted 100 s, which is 1m
        // 40s, and began 100 s after Blog's.
        past.addProperty("analysisid", 5002);
        past.addProperty("error_type", "Timeout");
        past.addProperty("actual_timefrom", now - 7100);
        past.addProperty("timeto", now - 7000);
        // Adds the outage to check 0, Shop, on the live server data, so the next load returns it.
        api.server().data().getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonArray("checks").get(0)
                .getAsJsonObject().getAsJsonArray("outages").add(past);
        // Shows the outages item again so the list is loaded from the changed data.
        home.onMenuItemClicked(DrawerMenuView.Item.OUTAGES);
        host.settle();

        // the group cell (count, title, checks) comes expanded, its first outage below it
        assertTrue(rows(home), rows(home).contains("Recently down, 2, Multiple checks down, Shop, Blog, Lasted, 1m 40s, Shop, Timeout"));
    }

    @Test
    public void emptyLayoutTellsNoOutagesOrNoChecksAndAFailedLoadTheError() throws Exception {
        HomeActivity home = openHome();
        // checks without outages, no transaction checks
        JsonObject account = api.server().data().getAsJsonArray("accounts").get(0).getAsJsonObject();
        // Leaves two checks and no outages at all, so the list must be empty while checks still
        // exist.
        account.remove("recipes");
        account.getAsJsonArray("checks").get(0).getAsJsonObject().remove("outages");
        account.getAsJsonArray("checks").get(1).getAsJsonObject().remove("outages");
        home.onMenuItemClicked(DrawerMenuView.Item.OUTAGES);
        host.settle();
        assertTrue(Host.visibleTexts(home).containsAll(Arrays.asList("No outages", "All your checks are up.")));
        assertFalse(Host.visibleTexts(home).contains("No checks"));

        // Index 1 is account 11, which has no checks.
        Account empty = home.getAccounts().get(1);
        home.onAccountSelected(empty);
        host.settle();
        assertTrue(Host.visibleTexts(home).contains("No checks"));
        assertFalse(Host.visibleTexts(home).contains("No outages"));

        // a failed load tells of the network error
        api.server().data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("password", "changed");
        home.onMenuItemClicked(DrawerMenuView.Item.OUTAGES);
        host.settle();
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MessageDialogFragment));
    }

    @Test
    public void timelineShowsProbesTimesAndTaskThenTracerouteAndReceivedContent() throws Exception {
        HomeActivity home = openHome();
        // the probe table is old: the first request of the service loads the probes
        new TableDatesDataSource(CyleniaDBHelper.getInstance(home)).setProbeTableModificationDate(1);
        HTTPIssueDetailsActivity timeline = (HTTPIssueDetailsActivity) tap(home, 1);
        assertEquals(1, requests("/api/2.0/probes"));
        assertEquals("Shop is down", text(timeline, R.id.issue_details_title_label));
        // Built from the check's hostname and url.
        assertEquals("http://shop.example.com/status", text(timeline, R.id.issue_details_detail_label));
        assertEquals("HTTP 500", text(timeline, R.id.issues_detail_triggered_by_label));
        // Probe ids from the results map to the seeded probe names: probe 1 detected the outage
        // and probe 2 confirmed it.
        assertEquals("Stockholm", text(timeline, R.id.issue_detail_detectedby_label));
        assertEquals("Dallas", text(timeline, R.id.issue_detail_confirmedby_label));
        assertEquals("Stockholm", text(timeline, R.id.issue_detail_node1_label));
        assertEquals("Dallas", text(timeline, R.id.issue_detail_node2_label));
        // Formatted with the timeline's context, so the expected text follows the device's default
        // style and time zone.
        assertEquals(TimeUtils.dateAndTimeFormatInDefaultStyleWithDefaultTimeZone(timeline, down),
                text(timeline, R.id.issue_detail_downsince_label));
        assertTrue(text(timeline, R.id.issue_detail_ongoing_label).startsWith("10m"));
        // The first tab shows the first task, with 310 ms and IP 192.0.2.10.
        assertEquals("310 ms", text(timeline, R.id.issue_detail_delay_label));
        assertEquals("192.0.2.10", text(timeline, R.id.issue_detail_resolvesto_label));
        // Request line, user agent and host joined by newlines.
        assertEquals("GET /status HTTP/1.1\nUser-Agent: Cylenia\nHost: shop.example.com", text(timeline, R.id.issue_detail_request_label));

        // The second tab switches the shown task to the second one.
        timeline.tab2Pressed(timeline.findViewById(R.id.issue_detail_node2_label));
        assertEquals("420 ms", text(timeline, R.id.issue_detail_delay_label));
        assertEquals("192.0.2.11", text(timeline, R.id.issue_detail_resolvesto_label));

        // The traceroute opened is that of the selected second task, as the gateway name in the
        // expected text shows.
        timeline.traceroutePressed(null);
        Activity traceroute = host.settle();
        assertTrue(traceroute instanceof NewTracerouteActivity);
        assertEquals("traceroute to shop.example.com\n 1  gw.Dallas.net (198.51.100.1)  0.412 ms", text(traceroute, R.id.issue_details_tracerouteTextView));

        timeline.receivedContentPressed(null);
        Activity content = host.settle();
        assertTrue(content instanceof TaskContentActivity);
        // Reads the HTML last handed to the WebView through loadDataWithBaseURL.
        String html = shadowOf((WebView) content.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        // Markup, slash, ampersand and quotes arrive as entities inside a pre block, so the
        // content is shown as text.
        assertTrue(html, html.contains(">&lt;b&gt;Error&lt;&#x2F;b&gt; &amp; &quot;it&quot;</pre>"));
    }

    @Test
    public void timelineThatFailedToLoadShowsTheErrorAndItsTapsDoNothing() throws Exception {
        HomeActivity home = openHome();
        // Breaks the credentials before the tap, so the timeline's own load fails.
        api.server().data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("password", "changed");
        HTTPIssueDetailsActivity timeline = (HTTPIssueDetailsActivity) tap(home, 1);
        assertTrue(timeline.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MessageDialogFragment));

        timeline.tab1Pressed(timeline.findViewById(R.id.issue_detail_node1_label));
        timeline.tab2Pressed(timeline.findViewById(R.id.issue_detail_node2_label));
        timeline.traceroutePressed(null);
        timeline.receivedContentPressed(null);
        // None of the four presses started another activity; the timeline is still in front.
        assertSame(timeline, host.settle());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
