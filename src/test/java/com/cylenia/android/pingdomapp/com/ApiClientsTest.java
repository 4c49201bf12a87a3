/*
 * Drives the check and recipe retrievers and updaters against a local API server loaded with one
 * account, two checks and one recipe. Every time in the recipe data is an offset from T, so each
 * window and expected value below can be traced to those offsets. Updates are checked by reading
 * the changed data back, and failures by their status code or by the exception thrown.
 */
package com.cylenia.android.pingdomapp.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import com.cylenia.android.pingdomapp.model.Check;
import com.cylenia.android.pingdomapp.model.TmsRecipePerformance;
import com.cylenia.android.pingdomapp.model.TmsRecipeRawResult;
import com.cylenia.android.pingdomapp.model.TmsRecipeState;
import com.cylenia.android.pingdomapp.model.TmsRecipeState.TmsRecipeStateStatus;
import com.cylenia.android.pingdomapp.model.TmsRecipeStateTransitions;
import com.cylenia.android.pingdomapp.testhost.ApiServerRule;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientsTest {

    private static final String USER = "ann@example.com";
    private static final String PASSWORD = "secret";
    private static final long ACCOUNT = 10;
    // an hour boundary
    private static final long T = 1760086800;

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Single quotes are swapped for double quotes before the server starts, so the JSON needs no
     * escaping; a value holding an apostrophe would break it.
     */
    private void startServer() {
        api.start(("{'users': [{'id': 1, 'email': 'ann@example.com', 'password': 'secret', 'accounts': {'10': 'owner'}}],"
                + "'accounts': [{'account_id': 10, 'checks': ["
                + "  {'id': 1000, 'name': 'Shop', 'type': 'http', 'hostname': 'shop.example.com', 'status': 'up'},"
                + "  {'id': 1001, 'name': 'Blog', 'type': 'http', 'hostname': 'blog.example.com', 'status': 'up'}],"
                + " 'recipes': [{'id': 70, 'name': 'Checkout', 'status': 'SUCCESSFUL', 'active': 'YES', 'interval': 10,"
                + "  'tags': [], 'created_at': 1760000000, 'kitchen': {'name': 'Europe'}, 'revisions': [1760000000],"
                + "  'ingredients': 'go_to https://shop.example.com\\nclick #buy',"
                + "  'states': [{'status': 'up', 'from': " + (T - 86400) + ", 'to': " + (T - 3600) + "},"
                + "   {'status': 'down', 'from': " + (T + 1800) + ", 'actual_from': " + (T + 1790) + ", 'to': " + (T + 2400)
                + ", 'message': 'Element #buy not found', 'error_step': 2},"
                + "   {'status': 'up', 'from': " + (T + 2400) + "}],"
                + "  'results': [{'id': 'r0', 'start': " + (T - 7200) + ", 'revision': 1, 'duration': 9999},"
                + "   {'id': 'r1', 'start': " + (T + 60) + ", 'revision': 1, 'duration': 2000},"
                + "   {'id': 'r2', 'probe_id': 2, 'result': 'FAILURE', 'start': " + (T + 1800) + ", 'revision': 2, 'duration': 3000,"
                + "    'ingredients': [{'duration': 2500, 'result': 'SUCCESS', 'command': 'go_to https://shop.example.com',"
                + "      'headers': ['HTTP/1.1 200 OK', {'name': 'Content-Type', 'value': 'text/html'}]},"
                + "     {'duration': 500, 'result': 'FAILURE', 'command': 'click #buy', 'error_message': 'Element #buy not found'}]},"
                + "   {'id': 'r3', 'start': " + (T + 3660) + ", 'revision': 2, 'duration': 1000}]}]}]}")
                .replace('\'', '"'));
    }

    @Test
    public void checkListFetchedAndCheckPausedThenSeenPaused() {
        startServer();
        RegularChecksRetriever retriever = new RegularChecksRetriever(USER, PASSWORD, ACCOUNT);
        // A limit of 1 returns only the first check.
        retriever.setLimit(1);
        assertEquals(1, retriever.retrieve().getChecks().size());

        RegularChecksUpdater updater = new RegularChecksUpdater(new HTTPFetcher(), USER, PASSWORD, ACCOUNT);
        // Pauses check 1001 alone; the update must answer 200 before the list is read again.
        updater.setActive(false);
        updater.setCheckIds(Arrays.asList(1001L));
        assertEquals(200, updater.update().getStatusCode());

        // The same retriever is reused, so the limit stays set until it is cleared here; with null
        // both checks come back.
        retriever.setLimit(null);
        RegularChecksRetriever.RegularChecksResponse response = retriever.retrieve();
        assertTrue(response.isSuccessful());
        List<Check> checks = response.getChecks();
        assertEquals("Shop", checks.get(0).getName());
        assertEquals("up", checks.get(0).getStatus());
        assertEquals(Long.valueOf(1001), checks.get(1).getId());
        assertEquals("paused", checks.get(1).getStatus());

        // This retriever reports a refused login in its response rather than throwing: not
        // successful, with status 401.
        RegularChecksRetriever.RegularChecksResponse denied =
                new RegularChecksRetriever(USER, "wrong", ACCOUNT).retrieve();
        assertFalse(denied.isSuccessful());
        assertEquals(401, denied.getStatusCode());
    }

    @Test
    public void recipeDetailsStatesPerformanceAndRawResultsInAWindow() throws CyleniaApiException {
        startServer();
        assertEquals("Europe", new TmsRecipeDetailsRetriever(70, USER, PASSWORD, ACCOUNT).retrieve().getKitchen());

        // Window T to T + 7200: the first up state ends at T - 3600, outside it, while the down
        // state (T + 1800 to T + 2400) and the open up state from T + 2400 fall inside, giving two
        // states, down first. actual_from (T + 1790) is read apart from "from".
        TmsRecipeStatesRetriever states = new TmsRecipeStatesRetriever(USER, PASSWORD, ACCOUNT);
        states.setTmsRecipeId(70);
        states.setFromUnixTimestamp(T);
        states.setToUnixTimestamp(T + 7200);
        List<TmsRecipeState> inWindow = states.retrieve();
        assertEquals(2, inWindow.size());
        assertEquals(TmsRecipeStateStatus.DOWN, inWindow.get(0).getStatus());
        assertEquals(T + 1790, inWindow.get(0).getActualFromUnixTimestamp());
        assertEquals("Element #buy not found", inWindow.get(0).getMessage());
        assertEquals(TmsRecipeStateStatus.UP, inWindow.get(1).getStatus());

        // In the window r0 (T - 7200) is left out. Hour T holds r1 (2000 ms) and r2 (3000 ms), so
        // the average is (2000 + 3000) / 2 = 2500 with r2's revision 2; hour T + 3600 holds only
        // r3, 1000 ms.
        TmsRecipePerformanceSummaryRetriever performance = new TmsRecipePerformanceSummaryRetriever(USER, PASSWORD, ACCOUNT);
        performance.setTmsRecipeId(70);
        performance.setFromUnixTimestamp(T);
        performance.setToUnixTimestamp(T + 7200);
        performance.setResolution("hour");
        List<TmsRecipePerformance> hours = performance.retrieve();
        assertEquals(2, hours.size());
        assertEquals(T, hours.get(0).getStartUnixTimestamp());
        assertEquals(2500, hours.get(0).getAvgResponseTimeInMillis());
        assertEquals(2, hours.get(0).getRevision());
        assertEquals(1000, hours.get(1).getAvgResponseTimeInMillis());
        // With day resolution the three runs share one bucket: (2000 + 3000 + 1000) / 3 = 2000.
        performance.setResolution("day");
        assertEquals(2000, performance.retrieve().get(0).getAvgResponseTimeInMillis());

        // A 100-second window around T + 1800 catches only r2.
        TmsRecipeRawResultsRetriever rawResults = new TmsRecipeRawResultsRetriever(USER, PASSWORD, ACCOUNT);
        rawResults.setTmsRecipeId(70);
        rawResults.setFromUnixTimestamp(T + 1800 - 50);
        rawResults.setToUnixTimestamp(T + 1800 + 50);
        List<TmsRecipeRawResult> runs = rawResults.retrieve();
        assertEquals(1, runs.size());
        TmsRecipeRawResult run = runs.get(0);
        assertEquals("r2", run.getId());
        assertEquals(70, run.getRecipeId());
        assertEquals(3000, run.getDurationInMillis());
        // The plain header line is bolded alone, the name and value pair gets a bold name with a
        // colon, and each is followed by <br>.
        assertEquals("<b>HTTP/1.1 200 OK</b><br><b>Content-Type:</b> text/html<br>",
                run.getIngredients().get(0).getHeadersString());
        assertEquals("Element #buy not found", run.getIngredients().get(1).getErrorMessage());

        // The one recipe "Checkout" comes back with its first state in the window, the down state.
        TmsAllRecipesStateTransitionsRetriever transitions = new TmsAllRecipesStateTransitionsRetriever(USER, PASSWORD, ACCOUNT);
        transitions.setFromUnixTimestamp(T);
        transitions.setToUnixTimestamp(T + 7200);
        List<TmsRecipeStateTransitions> all = transitions.retrieve();
        assertEquals("Checkout", all.get(0).getRecipeName());
        assertEquals(TmsRecipeStateStatus.DOWN, all.get(0).getStates().get(0).getStatus());
    }

    /**
     * Pause and resume are each checked by reading the recipe details back.
     */
    @Test
    public void recipePausedAndResumedAndFailedCallsThrow() {
        startServer();
        TmsRecipeUpdater updater = new TmsRecipeUpdater(new HTTPFetcher(), 70, USER, PASSWORD, ACCOUNT);
        assertEquals(200, updater.pause().getStatusCode());
        assertFalse(recipe(70, PASSWORD).isActive());
        assertEquals(200, updater.resume().getStatusCode());
        assertTrue(recipe(70, PASSWORD).isActive());

        // A wrong password must throw as unauthorized; the unknown recipe 71 must throw a failure
        // that is not marked unauthorized.
        assertFailure(70, "wrong", true);
        assertFailure(71, PASSWORD, false);
    }

    /**
     * Turns the checked exception into an AssertionError, so the test that calls it needs no
     * throws clause.
     */
    private static com.cylenia.android.pingdomapp.model.TmsRecipe recipe(long id, String password) {
        try {
            return new TmsRecipeDetailsRetriever(id, USER, password, ACCOUNT).retrieve();
        } catch (CyleniaApiException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Passes only when the retrieval throws and its isUnauthorized() matches the given flag; a
     * successful retrieval fails the test.
     */
    private static void assertFailure(long recipeId, String password, boolean unauthorized) {
        try {
            new TmsRecipeDetailsRetriever(recipeId, USER, password, ACCOUNT).retrieve();
            fail("no exception");
        } catch (CyleniaApiException e) {
            assertEquals(unauthorized, e.isUnauthorized());
        }
    }
}
