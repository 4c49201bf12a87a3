/*
 * Checks the app's Gson readers against JSON shaped like API replies. TaskDeserializer, registered
 * for Task, builds analysis tasks with a parsed traceroute and a request/response log.
 * TmsRecipesGson reads recipes whose container is either an object keyed by id or an empty array,
 * and TmsRecipesStateTransitionsGson does the same for per-recipe state histories. Each test
 * parses one JSON string through one entry point and asserts on the model getters, so a change to
 * a field mapping or to the handling of missing fields fails here.
 */
package com.cylenia.android.pingdomapp.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cylenia.android.pingdomapp.model.AnalysisResult;
import com.cylenia.android.pingdomapp.model.Task;
import com.cylenia.android.pingdomapp.model.TmsRecipe;
import com.cylenia.android.pingdomapp.model.TmsRecipeState.TmsRecipeStateStatus;
import com.cylenia.android.pingdomapp.model.TmsRecipeStateTransitions;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ApiDeserializersTest {

    @Test
    public void analysisTasksWithAndWithoutTracerouteAndLog() {
        // Single quotes are accepted because Gson's fromJson reads leniently. The three tasks
        // cover a full entry, one with only analyzerid and hostname, and one with no analyzerid at
        // all.
        String json = "{'time_triggered': 1760090061, 'tasks': ["
                + "{'analyzerid': 2, 'taskpk': 7, 'hostname': 'shop.example.com', 'ip': '192.0.2.10', 'responsetime': 30000,"
                + " 'traceroute': 'traceroute to shop.example.com\\n 1  gw.example.net (198.51.100.254)  0.412 ms  0.398 ms',"
                + " 'request': {'requestline': 'GET / HTTP/1.1', 'host': 'shop.example.com', 'useragent': 'Cylenia'},"
                + " 'response': {'responseline': 'HTTP/1.1 503 Service Unavailable', 'content': '<h1>down</h1>'}},"
                + "{'analyzerid': 3, 'hostname': 'shop.example.com'},"
                + "{'hostname': 'no analyzer'}]}";
        // Only Task gets the custom adapter; AnalysisResult and its task list are mapped by Gson's
        // default reflection, which hands each list element to TaskDeserializer.
        List<Task> tasks = new GsonBuilder().registerTypeAdapter(Task.class, new TaskDeserializer()).create()
                .fromJson(json, AnalysisResult.class).getTasks();

        Task full = tasks.get(0);
        assertEquals(Long.valueOf(30000), full.getResponseTime());
        assertEquals("198.51.100.254", full.getTraceroute().getHops().get(0).getIp());
        assertEquals("shop.example.com", full.getCommunicationLog().getRequest().getHost());
        // The code 503 is taken out of the status line "HTTP/1.1 503 Service Unavailable" rather
        // than from a separate field.
        assertEquals(Integer.valueOf(503), full.getCommunicationLog().getResponse().getResponseCode());
        assertEquals("<h1>down</h1>", full.getCommunicationLog().getResponse().getResponseContent());

        // Without traceroute, request or response, the task still gets a non-null communication
        // log whose parts are null, so callers must null-check getRequest and getResponse.
        Task bare = tasks.get(1);
        assertEquals(Long.valueOf(3), bare.getAnalyzerID());
        assertNull(bare.getTraceroute());
        assertNull(bare.getCommunicationLog().getRequest());
        assertNull(bare.getCommunicationLog().getResponse());
        // A task without analyzerid is read as null and leaves a null entry in the list instead of
        // being dropped.
        assertNull(tasks.get(2));
    }

    @Test
    public void recipesAsObjectAsEmptyArrayAndAsWrittenBack() throws IOException {
        // Here "recipes" is an object keyed by recipe id, and the key "70" becomes the recipe's
        // id.
        List<TmsRecipe> recipes = new TmsRecipesGson().fromJson("{\"recipes\": {\"70\": {\"name\": \"Checkout\","
                + " \"status\": \"FAILING\", \"active\": \"NO\", \"kitchen\": {\"name\": \"Europe\"},"
                + " \"revisions\": {\"1\": 1760000000, \"2\": 1760050000}, \"ingredients\": \"go_to /\\nclick #buy\"}},"
                + " \"counts\": {\"total\": 1}}");
        TmsRecipe recipe = recipes.get(0);
        assertEquals(70, recipe.getId());
        // "active": "NO" reads as false; kitchen arrives as an object, but only its name is kept.
        assertFalse(recipe.isActive());
        assertEquals("Europe", recipe.getKitchen());
        // Of the two revisions, the later one, 1760050000 under key "2", is the one reported.
        assertEquals(1760050000, recipe.getLastRevisionTimestamp());
        // The ingredients string is split at the newline into one list entry per step.
        assertEquals(Arrays.asList("go_to /", "click #buy"), recipe.getIngredients());

        // With no recipes the API sends an empty array where an object is expected, and the reader
        // must return an empty list for it.
        assertTrue(new TmsRecipesGson().fromJson("{\"recipes\": [], \"counts\": {\"total\": 0}}").isEmpty());

        // the adapter writes no counts
        assertEquals("Checkout", new TmsRecipesGson().fromJson(new TmsRecipesGsonAdapter().toJson(recipes)).get(0).getName());
    }

    @Test
    public void stateTransitionsAsObjectAndAsEmptyArray() {
        // States come as an array per recipe; the first has every field, the other two only status
        // and from.
        List<TmsRecipeStateTransitions> transitions = new TmsRecipesStateTransitionsGson().fromJson(
                "{\"recipes\": {\"70\": {\"name\": \"Checkout\", \"states\": ["
                        + "{\"status\": \"down\", \"from\": 100, \"actual_from\": 90, \"to\": 200, \"revision\": 2,"
                        + " \"message\": \"Element #buy not found\", \"error_step\": 2},"
                        + "{\"status\": \"up\", \"from\": 200}, {\"status\": \"paused\", \"from\": 300}]}}}");
        TmsRecipeStateTransitions checkout = transitions.get(0);
        assertEquals(70, checkout.getRecipeId());
        assertEquals("Checkout", checkout.getRecipeName());
        assertEquals(TmsRecipeStateStatus.DOWN, checkout.getStates().get(0).getStatus());
        // actual_from (90) is kept separately from from (100).
        assertEquals(90, checkout.getStates().get(0).getActualFromUnixTimestamp());
        assertEquals(2, checkout.getStates().get(0).getErrorStep());
        assertEquals("Element #buy not found", checkout.getStates().get(0).getMessage());
        assertEquals(TmsRecipeStateStatus.UP, checkout.getStates().get(1).getStatus());
        // A state without "to" reads as 0.
        assertEquals(0, checkout.getStates().get(1).getToUnixTimestamp());
        // "paused" is not mapped to a status of its own and ends up as UNKNOWN.
        assertEquals(TmsRecipeStateStatus.UNKNOWN, checkout.getStates().get(2).getStatus());

        // As with recipes, an empty array in place of the keyed object gives an empty list.
        assertTrue(new TmsRecipesStateTransitionsGson().fromJson("{\"recipes\": []}").isEmpty());
    }
}
