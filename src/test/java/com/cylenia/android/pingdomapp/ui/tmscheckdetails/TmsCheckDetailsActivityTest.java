/*
 * Robolectric tests of the details screen of a transaction check (a recipe): labels, the
 * execution-time chart with its shaded error, interval menu, error list, step timeline, the active
 * switch, rotation and failed loads. startRecipe seeds the server and logs in, and open starts the
 * details activity for recipe 70 and settles. Between the two, tests edit the JSON returned by
 * recipe() to change what the server answers. The last test draws the error bar view on its own
 * with fixed times.
 */
package com.cylenia.android.pingdomapp.ui.tmscheckdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cylenia.android.pingdomapp.com.TmsRecipeDetailsRetriever;
import com.cylenia.android.pingdomapp.settings.SettingsManager;
import com.cylenia.android.pingdomapp.testhost.ApiServerRule;
import com.cylenia.android.pingdomapp.testhost.Host;
import com.cylenia.android.pingdomapp.testhost.Session;
import com.cylenia.android.pingdomapp.testhost.Ui;
import com.cylenia.android.pingdomapp.ui.chart2.CustomLineChart;
import com.cylenia.android.pingdomapp.ui.outagetimeline.TaskContentActivity;
import com.cylenia.android.pingdomapp.ui.tmsoutagetimeline.TMSIssueDetailsActivity;
import com.cylenia.android.pingdomapp.utility.FileUtils;
import com.cylenia.android.prime.R;
import com.cylenia.stub.server.CyleniaApiServer;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class TmsCheckDetailsActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final Host host = new Host();

    /**
     * Seeds, logs in and opens with the seed unchanged.
     */
    private Activity openRecipe() throws Exception {
        startRecipe();
        return open();
    }

    /** Starts the stand-in with recipe 70 (runs of 33500, 1000 and 0 ms in three hours, a 10 min error) and logs in. */
    private void startRecipe() throws Exception {
        // Seconds, to match the server's time fields.
        long now = System.currentTimeMillis() / 1000;
        // t is the top of the current hour minus five hours. For now = 37234, 37234 - 1234 - 18000
        // = 18000. Runs at t+60 and t+1800 fall in the first hour after t, t+3660 in the second
        // and t+7260 in the third. The down state runs t+1800 to t+2400, which is 600 s, or 10m.
        long t = now - now % 3600 - 5 * 3600;
        // The first hour's value 33500 is the mean of runs r1 and r2, (2000 + 65000) / 2. Run r2
        // failed at its second step, after 2500 ms and 62500 ms.
        api.start(("{'users': [{'id': 1, 'email': 'ann@example.com', 'password': 'secret', 'accounts': {'10': 'owner'}}],"
                + "'accounts': [{'account_id': 10, 'recipes': [{'id': 70, 'name': 'Checkout', 'status': 'SUCCESSFUL',"
                + " 'active': 'YES', 'interval': 10, 'kitchen': {'name': 'Europe'}, 'ingredients': 'go_to /\\nclick #buy',"
                + " 'states': [{'status': 'down', 'from': " + (t + 1800) + ", 'to': " + (t + 2400)
                + ", 'message': 'Element #buy not found', 'error_step': 2}, {'status': 'up', 'from': " + (t + 2400) + "}],"
                + " 'results': [{'id': 'r1', 'start': " + (t + 60) + ", 'duration': 2000},"
                + "  {'id': 'r2', 'result': 'FAILURE', 'start': " + (t + 1800) + ", 'duration': 65000, 'ingredients': ["
                + "   {'duration': 2500, 'result': 'SUCCESS', 'command': 'go_to /'},"
                + "   {'duration': 62500, 'result': 'FAILURE', 'command': 'click #buy', 'html': '<p>Sold out</p>',"
                + "    'headers': ['HTTP/1.1 200 OK'], 'error_message': 'Element #buy not found'}]},"
                + "  {'id': 'r3', 'start': " + (t + 3660) + ", 'duration': 1000}, {'id': 'r4', 'start': " + (t + 7260)
                + ", 'duration': 0}]}]}]}").replace('\'', '"'));
        Session.logIn("ann@example.com", "secret");
    }

    private Activity open() {
        // Starts the details screen for recipe 70; settle then returns it.
        TmsCheckDetailsActivity.start(RuntimeEnvironment.getApplication(), 70, false);
        return host.settle();
    }

    /**
     * Returns the live object of the server's data; changes to it show up in later answers.
     */
    private JsonObject recipe() {
        return api.server().data().getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonArray("recipes").get(0)
                .getAsJsonObject();
    }

    /**
     * Paths of PUT requests, in the order they were made.
     */
    private List<String> puts() {
        List<String> puts = new ArrayList<>();
        for (CyleniaApiServer.Call call : api.server().requests()) {
            if (call.method.equals("PUT")) {
                puts.add(call.path);
            }
        }
        return puts;
    }

    @Test
    public void recipeDetailsWithExecutionTimesAndErrorsLeadToTheFailingRunsTimeline() throws Exception {
        Activity details = openRecipe();
        assertEquals("Europe", text(details, R.id.tms_check_detail_testedfrom_label));
        // Two steps, one for each line of the ingredients.
        assertEquals("2", text(details, R.id.tms_check_detail_numberofsteps_label));
        // The 600 s down state shown as 10m.
        assertEquals("10m", text(details, R.id.tms_check_detail_issuetime_label));
        LineDataSet line = ((CustomLineChart) details.findViewById(R.id.chart_view)).getData().getDataSets().get(0);
        List<Float> values = new ArrayList<>();
        for (int i = 0; i < line.getEntryCount(); i++) {
            values.add(line.getEntryForIndex(i).getY());
        }
        // the error between the first two hours takes the line down to 0; the last hour's run took 0 ms
        assertEquals("[33500.0, 0.0, 0.0, 1000.0, 0.0]", values.toString());
        assertEquals("1000 ms", text(details, R.id.tms_check_detail_best_label));
        assertEquals("33500 ms", text(details, R.id.tms_check_detail_worst_label));
        // 17250 is (33500 + 1000) / 2, so the hour whose run took 0 ms counts in neither the best
        // nor the average here.
        assertEquals("17250 ms", text(details, R.id.tms_check_detail_average_label));
        // the error is shaded from where the line drops to where it rises (x, y pairs)
        CustomLineChart chart = (CustomLineChart) details.findViewById(R.id.chart_view);
        // The canvas is sized like the chart, so drawing records rectangles in chart pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        // Entries 1 and 2 are the two zero points where the error shading should start and end.
        // Their x values are converted to pixels in place by the next call.
        float[] error = {line.getEntryForIndex(1).getX(), 0, line.getEntryForIndex(2).getX(), 0};
        chart.getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(error);
        List<String> shades = new ArrayList<>();
        for (int i = 0; i < shadowOf(canvas).getRectPaintHistoryCount(); i++) {
            ShadowCanvas.RectPaintHistoryEvent rect = shadowOf(canvas).getDrawnRect(i);
            // Compares colors without alpha, so a translucent red fill still matches.
            if ((rect.paint.getColor() & 0xffffff) == (details.getResources().getColor(R.color.cylenia_red) & 0xffffff)) {
                shades.add(Math.round(rect.left) + "-" + Math.round(rect.right));
            }
        }
        // Exactly one red rectangle, from the drop to the rise.
        assertEquals("[" + Math.round(error[0]) + "-" + Math.round(error[2]) + "]", shades.toString());
        Map<Long, String> resolutions = new TreeMap<>();
        for (CyleniaApiServer.Call call : api.server().requests()) {
            if (call.path.contains("tms.summary.performance")) {
                // Keys each performance request by its span in whole days and stores the
                // resolution it asked for; the TreeMap orders the keys.
                resolutions.put((call.param("to", 0) - call.param("from", 0)) / 86400, call.param("resolution"));
            }
        }
        assertEquals("{1=hour, 7=hour, 30=day}", resolutions.toString());

        details.findViewById(R.id.check_details_filter_btn).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Menu position 3 is the thirty-day interval, as the next lines assert.
        menu.performItemClick(null, 3, 0);
        host.settle();
        assertEquals(30, SettingsManager.getInstance().getSelectedTimeIntervalInDays(details));
        assertEquals(details.getString(R.string.check_details_last_thirty_days),
                text(details, R.id.tms_check_detail_graph_header_interval));

        ListView errors = (ListView) details.findViewById(R.id.error_list);
        ListAdapter adapter = errors.getAdapter();
        assertEquals(1, adapter.getCount());
        // Builds the row directly from the adapter, without a recycled view.
        View cell = adapter.getView(0, null, errors);
        assertEquals("Element #buy not found", text(cell, R.id.error_description));
        assertEquals("10m duration", text(cell, R.id.error_duration_value));

        errors.performItemClick(cell, 0, 0);
        Activity timeline = host.settle();
        assertTrue(timeline instanceof TMSIssueDetailsActivity);
        assertEquals("Checkout is failing", text(timeline, R.id.tms_issue_details_title_label));
        // The timeline shows run r2, which took 65000 ms, or 1m 5s.
        assertEquals("1m 5s", text(timeline, R.id.issue_detail_ongoing_label));
        assertEquals("Element #buy not found", text(timeline, R.id.tms_issue_detail_triggeredby_label));
        ListView steps = (ListView) timeline.findViewById(R.id.list_view);
        // One row per step of the failing run.
        assertEquals(2, steps.getAdapter().getCount());
        View failedStep = steps.getAdapter().getView(1, null, steps);
        assertEquals("click #buy", text(failedStep, R.id.recipe_command_name));
        // the failed (last) step's row recycled for the first step looks like any other step
        View plainStep = steps.getAdapter().getView(0, null, steps);
        // Passes the failed step's row as convertView, to check that reuse resets its failure
        // styling.
        View recycledStep = steps.getAdapter().getView(0, failedStep, steps);
        assertEquals(View.VISIBLE, recycledStep.findViewById(R.id.border).getVisibility());
        assertNull(recycledStep.findViewById(R.id.recipe_step_number_and_start_time).getBackground());
        assertEquals(((TextView) plainStep.findViewById(R.id.recipe_command_name)).getCurrentTextColor(),
                ((TextView) recycledStep.findViewById(R.id.recipe_command_name)).getCurrentTextColor());

        // Opening the content writes the failing step's HTML to a private file, which is read back
        // below.
        timeline.findViewById(R.id.tms_issue_details_content_layout).performClick();
        assertTrue(host.settle() instanceof TaskContentActivity);
        assertEquals("<p>Sold out</p>", FileUtils.readFileFromPrivateDir(timeline, TaskContentActivity.HTML_FILE_NAME));
    }

    @Test
    public void activeSwitchPausesTheRecipe() throws Exception {
        Activity details = openRecipe();
        // opening it sends nothing
        assertEquals("[]", puts().toString());
        details.findViewById(R.id.check_is_active_toggle).performClick();
        host.settle();
        // Asks the server directly for recipe 70 as the test user on account 10, so the check does
        // not depend on what the screen shows.
        assertFalse(new TmsRecipeDetailsRetriever(70, "ann@example.com", "secret", 10).retrieve().isActive());
    }

    @Test
    public void afterARotationEachPartIsShownOnceAndAFailedPauseShowsTheErrorAndTurnsTheSwitchBack() throws Exception {
        openRecipe();
        // host.recreate rebuilds the activity as a rotation would; its fragments must not be added
        // a second time.
        FragmentActivity rotated = (FragmentActivity) host.recreate();
        List<String> parts = new ArrayList<>();
        for (Fragment fragment : rotated.getSupportFragmentManager().getFragments()) {
            parts.add(fragment.getClass().getSimpleName());
        }
        assertEquals("[TmsExecutionTimeFragment, TmsErrorListFragment]", parts.toString());
        assertEquals("1000 ms", text(rotated, R.id.tms_check_detail_best_label));

        // the recipe is gone on the server: the pause fails
        recipe().addProperty("id", 71);
        ToggleButton active = (ToggleButton) rotated.findViewById(R.id.check_is_active_toggle);
        active.performClick();
        host.settle();
        // The one PUT still goes to id 70, which the server no longer has, so it fails.
        assertEquals("[/api/2.0/tms.recipes/70]", puts().toString());
        assertEquals(Ui.message(rotated, R.string.message_network_error_title, R.string.message_network_error_description),
                Ui.message(rotated));
        // After the failed pause the switch returns to its earlier checked state.
        assertTrue(active.isChecked());
        // The progress view is hidden again after the failure.
        assertEquals(View.GONE, Ui.progress(rotated).getVisibility());
    }

    @Test
    public void aFailedLoadShowsTheErrorAndIsLoadedAgainLater() throws Exception {
        startRecipe();
        // The id is changed before opening, so the first load fails.
        recipe().addProperty("id", 71);
        Activity details = open();
        assertEquals(Ui.message(details, R.string.message_network_error_title, R.string.message_network_error_description),
                Ui.message(details));

        // Restores the recipe; choosing a menu interval loads it again, and this time it succeeds.
        recipe().addProperty("id", 70);
        details.findViewById(R.id.check_details_filter_btn).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 1, 0);
        host.settle();
        assertEquals("1000 ms", text(details, R.id.tms_check_detail_best_label));
    }

    @Test
    public void runsThatAllTookNoTimeShowZeroTimes() throws Exception {
        startRecipe();
        for (JsonElement run : recipe().getAsJsonArray("results")) {
            // Sets every run to 0 ms, so best and average are both 0.
            run.getAsJsonObject().addProperty("duration", 0);
        }
        Activity details = open();
        assertEquals("0 ms", text(details, R.id.tms_check_detail_best_label));
        assertEquals("0 ms", text(details, R.id.tms_check_detail_average_label));
        // Runs of 0 ms still count as data, so the empty text stays hidden.
        assertEquals(View.GONE, details.findViewById(R.id.empty_text).getVisibility());
    }

    @Test
    public void twoErrorsBetweenTheSameRunsAreDrawnInTimeOrder() throws Exception {
        startRecipe();
        // End of the first down state, t+2400. The added state runs 300 to 600 s later, still
        // before run r3 at t+3660, so both errors fall between the same two runs.
        long end = recipe().getAsJsonArray("states").get(0).getAsJsonObject().get("to").getAsLong();
        JsonObject later = new JsonObject();
        later.addProperty("status", "down");
        later.addProperty("from", end + 300);
        later.addProperty("to", end + 600);
        recipe().getAsJsonArray("states").add(later);
        LineDataSet line = ((CustomLineChart) open().findViewById(R.id.chart_view)).getData().getDataSets().get(0);
        // Entry x values must rise strictly, so the two errors' points are not out of order.
        for (int i = 1; i < line.getEntryCount(); i++) {
            assertTrue(line.getEntryForIndex(i - 1).getX() < line.getEntryForIndex(i).getX());
        }
    }

    @Test
    public void errorBarShowsAnErrorThatBeganBeforeTheRange() {
        TmsErrorBarView bar = new TmsErrorBarView(RuntimeEnvironment.getApplication(), null);
        // A 1000 px wide bar, so time maps to pixels in a simple ratio.
        bar.layout(0, 0, 1000, 10);
        // The error starts at 5000, before the 10000 to 20000 range, and is clipped to it. It
        // covers (12000 - 10000) / (20000 - 10000) of the bar, which on 1000 px is 0 to 200.
        bar.setTimeRangeAndTmsErrors(10000, 20000, Collections.singletonList(new TmsError("down", 5000, 12000)));
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 10, Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        // the background and the green line, then the error's red line over the first fifth
        ShadowCanvas.LinePaintHistoryEvent red = shadowOf(canvas).getDrawnLine(2);
        assertEquals("0-200", Math.round(red.startX) + "-" + Math.round(red.stopX));
    }

    private static String text(Activity activity, int id) {
        // Searches from the window's decor view, so one helper serves activities and list rows.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
