/*
 * GETs "tms.results/<recipe id>" for the inherited window and converts each result, with its
 * ingredient steps, to a TmsRecipeRawResult in answer order. Parsing goes through plain Gson into
 * the private GsonResponse classes and then through the model builders, so the JSON key names live
 * only in those field names.
 */
package com.cylenia.android.pingdomapp.com;

import com.google.gson.Gson;
import com.cylenia.android.pingdomapp.model.TmsRecipeIngredient;
import com.cylenia.android.pingdomapp.model.TmsRecipeRawResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Retrieves the raw results of the runs of a TMS recipe started in a time window:
 * {"results": [{"id", "recipe_id", "user_id", "probe_id", "result", "start", "revision", "duration",
 * "ingredients": [{"duration", "start", "result", "command", "html", "headers", "error_message"}, ...]}, ...]},
 * where a header is a string or {"name", "value"}; times in seconds, durations in milliseconds.
 */
public class TmsRecipeRawResultsRetriever extends TimeWindowRetriever {

    /**
     * Zero until setTmsRecipeId is called, which requests "tms.results/0".
     */
    private long mTmsRecipeId;

    public TmsRecipeRawResultsRetriever(final String username, final String password, final long accountId) {
        super(username, password, accountId);
    }

    public void setTmsRecipeId(final long tmsRecipeId) {
        mTmsRecipeId = tmsRecipeId;
    }

    public List<TmsRecipeRawResult> retrieve() throws CyleniaApiException {
        CyleniaApiCall call = createCall("tms.results/" + mTmsRecipeId);
        return call.fetch(this::rawResultsFromResponseData);
    }

    /**
     * The body is decoded with the platform default charset. A body without "results" leaves the
     * list null, so the loop throws, and fetch reports that as a CyleniaApiException.
     */
    private List<TmsRecipeRawResult> rawResultsFromResponseData(final byte[] responseData) {
        GsonResponse response = new Gson().fromJson(new String(responseData), GsonResponse.class);
        List<TmsRecipeRawResult> rawResults = new ArrayList<>();
        for (GsonResponse.Result result : response.results) {
            rawResults.add(new TmsRecipeRawResult.Builder()
                    .id(result.id)
                    .recipeId(result.recipe_id)
                    .userId(result.user_id)
                    .probeId(result.probe_id)
                    .result(result.result)
                    .startUnixTimestamp(result.start)
                    .revision(result.revision)
                    .durationInMillis(result.duration)
                    .ingredients(ingredientsFromResult(result))
                    .build());
        }
        return rawResults;
    }

    /**
     * A result without "ingredients" gets an empty list rather than null.
     */
    private List<TmsRecipeIngredient> ingredientsFromResult(final GsonResponse.Result result) {
        List<TmsRecipeIngredient> ingredients = new ArrayList<>();
        if (result.ingredients != null) {
            for (GsonResponse.Ingredient ingredient : result.ingredients) {
                // The arguments follow the TmsRecipeIngredient constructor order; duration and
                // start are both long, so swapping them would still compile.
                ingredients.add(new TmsRecipeIngredient(ingredient.duration, ingredient.start, ingredient.result,
                        ingredient.command, ingredient.html, ingredient.headers, ingredient.error_message));
            }
        }
        return ingredients;
    }

    private static class GsonResponse {
        private List<Result> results;

        static class Result {
            String id;
            long recipe_id;
            long user_id;
            long probe_id;
            String result;
            long start;
            long revision;
            long duration;
            List<Ingredient> ingredients;
        }

        static class Ingredient {
            long duration;
            long start;
            String result;
            String command;
            String html;
            // strings and {"name", "value"} objects, as TmsRecipeIngredient.getHeadersString() reads them
            @SuppressWarnings("rawtypes")
            ArrayList headers;
            String error_message;
        }
    }
}
