/*
 * Gson adapter that turns the state-transition summary into one TmsRecipeStateTransitions per
 * recipe key, each with its name and its parsed states. The state parsing is package-visible, so
 * TmsRecipeStatesRetriever reuses it for a single recipe's "states" array. Missing fields fall
 * back to "" or 0 rather than failing, while malformed values still throw.
 */
package com.cylenia.android.pingdomapp.com;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.cylenia.android.pingdomapp.model.TmsRecipeState;
import com.cylenia.android.pingdomapp.model.TmsRecipeStateTransitions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the state transitions of all recipes:
 * {"recipes": {"&lt;recipe id&gt;": {"name": ..., "states": [state, ...]}, ...}},
 * where "recipes" is an empty array when there are none, and a state is
 * {"status": "up"|"down"|"unknown", "from", "actual_from", "to", "revision", "message", "error_step"}.
 */
public class TmsRecipeStateTransitionsDeserializer implements JsonDeserializer<List<TmsRecipeStateTransitions>> {

    private static final String KEY_RECIPES = "recipes";
    private static final String KEY_NAME = "name";
    private static final String KEY_STATES = "states";

    @Override
    public List<TmsRecipeStateTransitions> deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {
        // Starts empty, so an answer without recipes yields an empty list, never null.
        List<TmsRecipeStateTransitions> transitions = new ArrayList<>();
        JsonElement recipes = json.getAsJsonObject().get(KEY_RECIPES);

        // a response without recipes has an empty array instead of an object
        if (recipes != null && recipes.isJsonObject()) {
            // Entries come in the key order of the JSON object.
            for (Map.Entry<String, JsonElement> entry : recipes.getAsJsonObject().entrySet()) {
                JsonObject recipe = entry.getValue().getAsJsonObject();
                // The object key is the recipe id, so "17" becomes 17; a non-numeric key throws
                // NumberFormatException out of deserialize.
                transitions.add(new TmsRecipeStateTransitions(Long.parseLong(entry.getKey()),
                        stringOrEmpty(recipe, KEY_NAME),
                        statesFromJson(recipe.getAsJsonArray(KEY_STATES))));
            }
        }
        return transitions;
    }

    /**
     * Null, as for a missing "states", gives an empty list; each element must be a JSON object.
     */
    static List<TmsRecipeState> statesFromJson(JsonArray states) {
        List<TmsRecipeState> result = new ArrayList<>();
        if (states != null) {
            for (JsonElement state : states) {
                result.add(stateFromJson(state.getAsJsonObject()));
            }
        }
        return result;
    }

    private static TmsRecipeState stateFromJson(JsonObject state) {
        // The argument order follows the TmsRecipeState constructor, with "to" before
        // "actual_from" and "from", so these lines cannot be reordered freely.
        return new TmsRecipeState(
                statusFromString(stringOrEmpty(state, "status")),
                longOrZero(state, "to"),
                longOrZero(state, "revision"),
                longOrZero(state, "actual_from"),
                longOrZero(state, "from"),
                stringOrEmpty(state, "message"),
                longOrZero(state, "error_step"));
    }

    /**
     * Matching ignores case, so "DOWN" gives DOWN, while "unknown", the "" of a missing status, or
     * any other text gives UNKNOWN.
     */
    private static TmsRecipeState.TmsRecipeStateStatus statusFromString(String status) {
        if ("down".equalsIgnoreCase(status)) {
            return TmsRecipeState.TmsRecipeStateStatus.DOWN;
        } else if ("up".equalsIgnoreCase(status)) {
            return TmsRecipeState.TmsRecipeStateStatus.UP;
        } else {
            return TmsRecipeState.TmsRecipeStateStatus.UNKNOWN;
        }
    }

    private static String stringOrEmpty(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /**
     * A missing key or JSON null gives 0, so a state without "to" reads as 0.
     */
    private static long longOrZero(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsLong();
    }
}
