package com.cylenia.android.pingdomapp.ui.tmscheckdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.com.TmsRecipeDetailsRetriever;
import com.cylenia.android.pingdomapp.settings.SettingsManager;
import com.cylenia.android.pingdomapp.testhost.ApiServerRule;
import com.cylenia.android.pingdomapp.testhost.Host;
import com.cylenia.android.pingdomapp.testhost.Session;
import com.cylenia.android.pingdomapp.ui.chart2.CustomLineChart;
import com.cylenia.android.pingdomapp.ui.outagetimeline.TaskContentActivity;
import com.cylenia.android.pingdomapp.ui.tmsoutagetimeline.TMSIssueDetailsActivity;
import com.cylenia.android.pingdomapp.utility.FileUtils;
import com.cylenia.android.prime.R;
import com.cylenia.stub.server.CyleniaApiServer;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TmsCheckDetailsActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final Host host = new Host();

    private Activity openRecipe() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        long t = now - now % 3600 - 5 * 3600;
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
                + "  {'id': 'r3', 'start': " + (t + 3660) + ", 'duration': 1000}]}]}]}").replace('\'', '"'));
        Session.logIn("ann@example.com", "secret");
        TmsCheckDetailsActivity.start(RuntimeEnvironment.getApplication(), 70, false);
        return host.settle();
    }

    @Test
    public void recipeDetailsWithExecutionTimesAndErrorsLeadToTheFailingRunsTimeline() throws Exception {
        Activity details = openRecipe();
        assertEquals("Europe", text(details, R.id.tms_check_detail_testedfrom_label));
        assertEquals("2", text(details, R.id.tms_check_detail_numberofsteps_label));
        assertEquals("10m", text(details, R.id.tms_check_detail_issuetime_label));
        LineDataSet line = ((CustomLineChart) details.findViewById(R.id.chart_view)).getData().getDataSets().get(0);
        List<Float> values = new ArrayList<>();
        for (int i = 0; i < line.getEntryCount(); i++) {
            values.add(line.getEntryForIndex(i).getY());
        }
        assertTrue(values.toString(), values.contains(33500f) && values.contains(1000f));
        assertEquals("1000 ms", text(details, R.id.tms_check_detail_best_label));
        assertEquals("33500 ms", text(details, R.id.tms_check_detail_worst_label));
        Map<Long, String> resolutions = new TreeMap<>();
        for (CyleniaApiServer.Call call : api.server().requests()) {
            if (call.path.contains("tms.summary.performance")) {
                resolutions.put((call.param("to", 0) - call.param("from", 0)) / 86400, call.param("resolution"));
            }
        }
        assertEquals("{1=hour, 7=hour, 30=day}", resolutions.toString());

        details.findViewById(R.id.check_details_filter_btn).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 3, 0);
        host.settle();
        assertEquals(30, SettingsManager.getInstance().getSelectedTimeIntervalInDays(details));
        assertEquals(details.getString(R.string.check_details_last_thirty_days),
                text(details, R.id.tms_check_detail_graph_header_interval));

        ListView errors = (ListView) details.findViewById(R.id.error_list);
        ListAdapter adapter = errors.getAdapter();
        assertEquals(1, adapter.getCount());
        View cell = adapter.getView(0, null, errors);
        assertEquals("Element #buy not found", text(cell, R.id.error_description));
        assertEquals("10m duration", text(cell, R.id.error_duration_value));

        errors.performItemClick(cell, 0, 0);
        Activity timeline = host.settle();
        assertTrue(timeline instanceof TMSIssueDetailsActivity);
        assertEquals("Checkout is failing", text(timeline, R.id.tms_issue_details_title_label));
        assertEquals("1m 5s", text(timeline, R.id.issue_detail_ongoing_label));
        assertEquals("Element #buy not found", text(timeline, R.id.tms_issue_detail_triggeredby_label));
        ListView steps = (ListView) timeline.findViewById(R.id.list_view);
        assertEquals(2, steps.getAdapter().getCount());
        assertEquals("click #buy", text(steps.getAdapter().getView(1, null, steps), R.id.recipe_command_name));

        timeline.findViewById(R.id.tms_issue_details_content_layout).performClick();
        assertTrue(host.settle() instanceof TaskContentActivity);
        assertEquals("<p>Sold out</p>", FileUtils.readFileFromPrivateDir(timeline, TaskContentActivity.HTML_FILE_NAME));
    }

    @Test
    public void activeSwitchPausesTheRecipe() throws Exception {
        Activity details = openRecipe();
        details.findViewById(R.id.check_is_active_toggle).performClick();
        host.settle();
        assertFalse(new TmsRecipeDetailsRetriever(70, "ann@example.com", "secret", 10).retrieve().isActive());
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
