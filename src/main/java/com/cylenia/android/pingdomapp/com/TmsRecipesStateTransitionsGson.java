/*
 * A Gson instance is set up with a custom deserializer for the list-of-state-transitions type.
 * fromJson decodes text through that adapter, and toJson turns a list back into text.
 */
package com.cylenia.android.pingdomapp.com;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cylenia.android.pingdomapp.model.TmsRecipeStateTransitions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Converts TMS recipe state transitions to and from JSON.
 */
public class TmsRecipesStateTransitionsGson {

    private static final Type TYPE = new TypeToken<List<TmsRecipeStateTransitions>>(){}.getType();

    private Gson mGson;

    public TmsRecipesStateTransitionsGson() {
        mGson = new GsonBuilder()
                .registerTypeAdapter(TYPE, new TmsRecipeStateTransitionsDeserializer())
                .create();

    }

    public List<TmsRecipeStateTransitions> fromJson(final String json) throws JsonSyntaxException {
        // Null or empty input returns a new empty list without reaching Gson.
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        } else {
            return mGson.fromJson(json, TYPE);
        }
    }

    public String toJson(final List<TmsRecipeStateTransitions> recipeStateTransitions) {
        // defaultString turns a null result into an empty string, so this method never returns
        // null.
        return StringUtils.defaultString(mGson.toJson(recipeStateTransitions), "");
    }
}
