/*
 * Wraps a Gson instance that has TmsRecipesGsonAdapter registered for List<TmsRecipe>, so fromJson
 * on a full answer body goes through that adapter.
 */
package com.cylenia.android.pingdomapp.com;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cylenia.android.pingdomapp.model.TmsRecipe;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Converts TMS recipes from JSON, through {@link TmsRecipesGsonAdapter}.
 */
public class TmsRecipesGson {

    /**
     * Built once; the registration matches only this exact generic type.
     */
    private static final Type TYPE = new TypeToken<List<TmsRecipe>>(){}.getType();

    private Gson mGson;

    public TmsRecipesGson() {
        mGson = new GsonBuilder()
                .registerTypeAdapter(TYPE, new TmsRecipesGsonAdapter())
                .create();
    }

    public List<TmsRecipe> fromJson(final String json) throws JsonSyntaxException {
        // Null or empty text returns a new empty list without calling Gson.
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        } else {
            return mGson.fromJson(json, TYPE);
        }
    }
}
