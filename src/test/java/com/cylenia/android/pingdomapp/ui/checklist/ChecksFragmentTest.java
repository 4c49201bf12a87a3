/*
 * Robolectric tests that open the home screen on its checks list against a stub API server and
 * assert what the list shows and does. The seeded account holds three uptime checks and two
 * transaction recipes. Every test first calls openChecks, which starts the server, logs in and
 * starts the home activity. The helpers lay the list out at a fixed size so that its rows become
 * child views, turn each row into one string, and send synthetic touch events for taps and for
 * pull-to-refresh. After each action, host.settle runs the queued work, and its result is used as
 * the activity now in front.
 */
package com.cylenia.android.pingdomapp.ui.checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.testhost.ApiServerRule;
import com.cylenia.android.pingdomapp.testhost.Host;
import com.cylenia.android.pingdomapp.testhost.Session;
import com.cylenia.android.pingdomapp.ui.checkdetails.CheckDetailsActivity;
import com.cylenia.android.pingdomapp.ui.home.HomeActivity;
import com.cylenia.android.pingdomapp.ui.onboarding.WhatsNewActivity;
import com.cylenia.android.pingdomapp.ui.tmscheckdetails.TmsCheckDetailsActivity;
import com.cylenia.android.prime.R;
import com.cylenia.stub.server.CyleniaApiServer;
import com.handmark.pulltorefresh.library.PullToRefreshStickyHeadersListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChecksFragmentTest {

    /**
     * One user owns account 10. Its checks and recipes produce the five rows. The paused flag on
     * check 1002 and the inactive, failing recipe 71 are the two rows the tests expect to see as
     * paused.
     */
    private static final String DATA = "{\"users\": [{\"email\": \"ann@example.com\", \"password\": \"secret\", \"accounts\": {\"10\": \"owner\"}}],"
            + " \"accounts\": [{\"account_id\": 10, \"account_name\": \"Shop\", \"checks\": ["
            + "{\"id\": 1000, \"name\": \"Shop front\", \"type\": \"http\", \"hostname\": \"shop.example.com\", \"status\": \"down\"},"
            + "{\"id\": 1001, \"name\": \"blog\", \"type\": \"http\", \"hostname\": \"blog.example.com\", \"status\": \"up\"},"
            + "{\"id\": 1002, \"name\": \"Status page\", \"type\": \"ping\", \"hostname\": \"status.example.com\", \"status\": \"up\", \"paused\": true}],"
            + " \"recipes\": [{\"id\": 70, \"name\": \"Checkout\", \"status\": \"SUCCESSFUL\", \"active\": \"YES\", \"kitchen\": {\"name\": \"Europe\"}},"
            + "{\"id\": 71, \"name\": \"Signup\", \"status\": \"FAILING\", \"active\": \"NO\", \"kitchen\": {\"name\": \"US\"}}]}]}";

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final Host host = new Host();

    @Test
    public void listsBothKindsInSectionsAndFiltersThemByStatusAndName() throws Exception {
        Activity home = openChecks();

        // Rows are ordered by name without regard to case, which puts "blog" before "Checkout". A
        // section letter appears only on the first row of each letter. Recipes show "Transaction"
        // as their type and their kitchen name where checks show a hostname.
        assertEquals("[B: blog (HTTP) blog.example.com up, C: Checkout (Transaction) Europe up,"
                + " S: Shop front (HTTP) shop.example.com down, Signup (Transaction) US paused,"
                + " Status page (PING) status.example.com paused]", rows(home).toString());
        // The server's most recent request is the recipes fetch, and it carries the account id 10
        // as a header.
        CyleniaApiServer.Call recipes = api.server().requests().get(api.server().requests().size() - 1);
        assertEquals("/api/2.0/tms.recipes 10", recipes.path + " " + recipes.headers.get("account-id"));
        // The pull-to-refresh wrapper's first child is a TextView that carries the last-update
        // time.
        assertTrue(((TextView) list(home).getChildAt(0)).getText().toString().contains("Last updated: "));

        // Segment 3 keeps only the paused rows: the paused ping check and the inactive recipe.
        segment(home, 3).performClick();
        assertEquals("[S: Signup (Transaction) US paused, Status page (PING) status.example.com paused]", rows(home).toString());

        MenuItem search = ((Toolbar) home.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.menu_search);
        // The search query is applied on top of the paused segment and ignores case, so "PAGE"
        // matches "Status page".
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("PAGE", false);
        host.settle();
        assertEquals("[S: Status page (PING) status.example.com paused]", rows(home).toString());
        ((SearchView) search.getActionView()).setQuery("blog", false);
        host.settle();
        assertEquals("No search results found for \"blog\"",
                ((TextView) listView(home).getChildAt(0).findViewById(R.id.no_search_results)).getText());
    }

    @Test
    public void tappingAnUptimeOrTransactionCheckOpensItsDetails() throws Exception {
        Activity home = openChecks();

        // Child 2 is "Shop front", the uptime check with id 1000, and its details screen receives
        // the check as JSON.
        tap(listView(home).getChildAt(2));
        Activity details = host.settle();
        assertTrue(details instanceof CheckDetailsActivity);
        assertTrue(details.getIntent().getStringExtra("check").contains("\"id\":1000"));

        // Child 3 is the recipe "Signup", id 71; because it is inactive, its details screen is
        // told it is paused.
        tap(listView(home).getChildAt(3));
        Activity tmsDetails = host.settle();
        assertTrue(tmsDetails instanceof TmsCheckDetailsActivity);
        assertEquals(71, tmsDetails.getIntent().getLongExtra("tmsRecipeId", 0));
        assertTrue(tmsDetails.getIntent().getBooleanExtra("isPaused", false));
    }

    @Test
    public void pullingFetchesAgainAndErrorsShowTheEmptyViewOrReturnToLanding() throws Exception {
        Activity home = openChecks();
        // With the account's checks and recipes removed on the server, the next fetch returns
        // nothing, so the empty view must show.
        api.server().data().getAsJsonArray("accounts").get(0).getAsJsonObject().remove("checks");
        api.server().data().getAsJsonArray("accounts").get(0).getAsJsonObject().remove("recipes");

        pull(home);
        assertEquals("[]", rows(home).toString());
        View empty = home.findViewById(R.id.empty_text);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // With the server down, the refresh must still end: the progress indicator is hidden, the
        // pull state is reset, the empty view stays, and an error dialog appears under the tag
        // "message_dialog".
        api.server().stop();
        pull(home);
        assertEquals(View.GONE, home.findViewById(R.id.progress_indicator).getVisibility());
        assertFalse(list(home).isRefreshing());
        assertEquals(View.VISIBLE, empty.getVisibility());
        View dialog = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("message_dialog").getView();
        assertEquals("Network error", ((TextView) dialog.findViewById(R.id.error_dialog_title)).getText());

        // The server restarts with a different password, so the login kept from openChecks no
        // longer matches it.
        api.start(DATA.replace("secret", "changed"));
        pull(home);
        // LandingActivity (the only starter of WhatsNewActivity) sends the still stored user on to what's new.
        assertTrue(host.activity() instanceof WhatsNewActivity);
    }

    @Test
    public void aFetchAnsweredWhileTheScreenIsLeftEndsWhenItIsShownAgain() throws Exception {
        Activity home = openChecks();
        ((ChecksFragment) ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.container)).postAccountSelected();

        // The fetch posted just before the screen is left gets its answer while the screen is
        // away; once the screen is back, the progress indicator is hidden and all five rows are
        // shown.
        host.leaveAndReturn();
        assertEquals(View.GONE, home.findViewById(R.id.progress_indicator).getVisibility());
        assertEquals(5, rows(home).size());
    }

    /**
     * displayFragmentId 1 makes the home activity open on the checks list, which is what every
     * test here then reads.
     */
    private Activity openChecks() throws Exception {
        api.start(DATA);
        Session.logIn("ann@example.com", "secret");
        return host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("displayFragmentId", 1));
    }

    private static PullToRefreshStickyHeadersListView list(Activity home) {
        return (PullToRefreshStickyHeadersListView) home.findViewById(R.id.ptr_checks_list);
    }

    /** The list laid out, so that its rows are its children. */
    private static ListView listView(Activity home) {
        ListView list = list(home).getRefreshableView();
        // The list is 4000 px tall so that every row of this data fits at once; a row below the
        // laid-out height would not be a child and would be missing from rows().
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** Each row: its section header if shown, name, type, host and status icon. */
    private static List<String> rows(Activity home) {
        ListView list = listView(home);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            // Child 0 of each row is its section header, which is visible only on the first row of
            // a letter.
            View header = row.getChildAt(0);
            // The status is read from the resource the icon background was created from: an entry
            // named check_status_down becomes "down".
            int icon = shadowOf(row.findViewById(R.id.check_status_icon).getBackground()).getCreatedFromResId();
            rows.add((header.getVisibility() == View.VISIBLE ? ((TextView) header.findViewById(R.id.text)).getText() + ": " : "")
                    + text(row, R.id.check_name) + " " + text(row, R.id.check_type) + " " + text(row, R.id.check_host) + " "
                    + home.getResources().getResourceEntryName(icon).replace("check_status_", ""));
        }
        return rows;
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }

    private static View segment(Activity home, int position) {
        // Each position in the segmented control container wraps the clickable view as its first
        // child.
        return ((ViewGroup) ((ViewGroup) home.findViewById(R.id.segmented_control_container)).getChildAt(position)).getChildAt(0);
    }

    private static void tap(View row) {
        // The tap goes to child 1, the cell after the header. A down and an up at the same point
        // 50 ms apart make a click rather than a long press.
        View cell = ((ViewGroup) row).getChildAt(1);
        long now = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private void pull(Activity home) {
        PullToRefreshStickyHeadersListView list = list(home);
        long now = SystemClock.uptimeMillis();
        // The gesture drags from y 10 to y 1000 on the wrapper itself, far enough to start a
        // refresh; settle then lets the fetch finish.
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 1000, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 1000, 0));
        host.settle();
    }
}
