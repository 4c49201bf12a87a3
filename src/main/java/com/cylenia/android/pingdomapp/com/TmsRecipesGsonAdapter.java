/*
 * Converts between a Gson JSON stream and a list of TmsRecipe objects. Reading expects an object
 * whose first key is "recipes", holding either an object of recipes keyed by id or an array
 * treated as empty, optionally followed by a "counts" object that is discarded; each recipe is
 * filled into a TmsRecipe.Builder field by field. Writing produces the same shape: ids as keys,
 * active as "YES"/"NO", ingredients joined by newlines, and an empty array when there are no
 * recipes. Recipes whose build fails while reading are dropped rather than failing the whole list.
 */
package com.cylenia.android.pingdomapp.com;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cylenia.android.pingdomapp.model.TmsRecipe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TmsRecipesGsonAdapter extends TypeAdapter<List<TmsRecipe>> {

    private static final String KEY_RECIPES = "recipes";
    private static final String KEY_COUNTS = "counts";
    private static final String KEY_STATUS = "status";
    private static final String KEY_ACTIVE = "active";
    private static final String KEY_INTERVAL = "interval";
    private static final String KEY_TAGS = "tags";
    private static final String KEY_CREATED_AT = "created_at";
    private static final String KEY_NAME = "name";
    private static final String KEY_KITCHEN = "kitchen";
    private static final String KEY_REVISIONS = "revisions";
    private static final String KEY_INGREDIENTS = "ingredients";

    @Override
    public List<TmsRecipe> read(JsonReader reader) throws IOException {
        List<TmsRecipe> recipes = new ArrayList<>();
        reader.beginObject();

        // Only the first key of the outer object is checked; its value decides between the
        // keyed-object form and the array form.
        if (reader.nextName().equals(KEY_RECIPES)) {
            if (reader.peek().equals(JsonToken.BEGIN_OBJECT)) {
                readRecipesObject(reader, recipes);
            } else if (reader.peek().equals(JsonToken.BEGIN_ARRAY)) {
                // The array form adds nothing, so the returned list stays empty.
                readRecipesArray(reader);
            }
        }

        // The hasNext guard lets a response that holds only "recipes" end here; when "counts"
        // follows, skipValue consumes each of its names and values in turn until the object is
        // exhausted.
        if (reader.hasNext() && reader.nextName().equals(KEY_COUNTS)) {
            reader.beginObject();
            while (reader.hasNext()) {
                reader.skipValue();
            }
            reader.endObject();
        }

        reader.endObject();
        return recipes;
    }

    private void readRecipesObject(JsonReader reader, List<TmsRecipe> recipes) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            try {
                // build() throws only after readTmsRecipe has reached endObject, so a dropped
                // recipe has already been fully consumed and the reader is positioned at the next
                // recipe key.
                recipes.add(readTmsRecipe(reader));
            } catch (TmsRecipe.Builder.BuildTmsRecipeException e) {
                // ignore the recipe (actually, we failed to create a recipe object)
            }
        }
        reader.endObject();
    }

    private void readRecipesArray(JsonReader reader) throws IOException {
        reader.beginArray();
        // just ignore, meaning the response did not contain any actual recipes
        reader.endArray();
    }

    private TmsRecipe readTmsRecipe(JsonReader reader) throws IOException, TmsRecipe.Builder.BuildTmsRecipeException {
        TmsRecipe.Builder builder = new TmsRecipe.Builder();
        // the recipe id is the object key; convert it to Long, -1 if it is not numeric
        try {
            builder.id(Long.valueOf(reader.nextName()));
        } catch (NumberFormatException e) {
            // Any key that Long.valueOf rejects, such as "abc" or "12.5", gets the same id, -1, so
            // several such recipes share that id.
            builder.id(-1L);
        }

        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if (key.equals(KEY_STATUS)) {
                builder.status(reader.nextString());
            } else if (key.equals(KEY_ACTIVE)) {
                // Only the exact string "YES" gives true; "yes", "NO" or any other value gives
                // false.
                builder.active(StringUtils.defaultString(reader.nextString(), "").equals("YES"));
            } else if (key.equals(KEY_INTERVAL)) {
                builder.intervalInMinutes(reader.nextLong());
            } else if (key.equals(KEY_TAGS)) {
                builder.tags(readTags(reader));
            } else if (key.equals(KEY_CREATED_AT)) {
                builder.createdTimestamp(reader.nextLong());
            } else if (key.equals(KEY_NAME)) {
                builder.name(StringUtils.defaultString(reader.nextString(), ""));
            } else if (key.equals(KEY_KITCHEN)) {
                // The kitchen may arrive either as a plain string or as an object; readKitchen
                // handles both.
                builder.kitchen(readKitchen(reader));
            } else if (key.equals(KEY_REVISIONS)) {
                builder.revisionTimestamps(readRevisions(reader));
            } else if (key.equals(KEY_INGREDIENTS)) {
                builder.ingredients(readIngredients(reader));
            } else {
                // unknown key
                reader.skipValue();
            }
        }
        reader.endObject();

        // May throw BuildTmsRecipeException, which readRecipesObject catches to skip this recipe.
        return builder.build();
    }

    private List<Long> readRevisions(JsonReader reader) throws IOException {
        List<Long> timestamps = new ArrayList<>();
        // Revisions are accepted as an object whose values are timestamps, with the keys
        // discarded, or as an array of timestamps; any other token makes beginArray throw.
        JsonToken token = reader.peek();
        if (token == JsonToken.BEGIN_OBJECT) {
            reader.beginObject();
            while (reader.hasNext()) {
                // the key is not used, but it must be read from the stream.
                reader.nextName();
                timestamps.add(reader.nextLong());
            }
            reader.endObject();
        } else {
            reader.beginArray();
            while (reader.hasNext()) {
                timestamps.add(reader.nextLong());
            }
            reader.endArray();
        }
        return timestamps;
    }

    private List<String> readIngredients(JsonReader reader) throws IOException {
        String ingredients = StringUtils.defaultString(reader.nextString(), "");
        // StringUtils.split drops empty tokens, so "salt\n\npepper" gives ["salt", "pepper"] and
        // "" gives an empty list; the result is a fixed-size list from Arrays.asList.
        return Arrays.asList(StringUtils.split(ingredients, '\n'));
    }

    private String readKitchen(JsonReader reader) throws IOException {
        String kitchen = "";

        // From an object only the "name" field is kept; if it is absent the kitchen stays "".
        if (reader.peek() == JsonToken.BEGIN_OBJECT) {
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                if (key.equals(KEY_NAME)) {
                    kitchen = StringUtils.defaultString(reader.nextString(), "");
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } else {
            kitchen = StringUtils.defaultString(reader.nextString(), "");
        }

        return kitchen;
    }

    private List<String> readTags(JsonReader reader) throws IOException {
        List<String> tags = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            // Every tag must be a JSON string or a number, since nextString fails on any other
            // token.
            tags.add(reader.nextString());
        }
        reader.endArray();
        return tags;
    }

    @Override
    public void write(JsonWriter writer, List<TmsRecipe> recipes) throws IOException {
        writer.beginObject();
        writer.name(KEY_RECIPES);
        // The output matches the layout read() expects, minus the optional "counts" object.
        writeTmsRecipes(writer, recipes);
        writer.endObject();
    }

    private void writeTmsRecipes(JsonWriter writer, List<TmsRecipe> recipes) throws IOException {
        // An empty list is written as [], which read() treats as no recipes, so an empty list
        // survives a round trip.
        if (recipes.size() > 0) {
            writer.beginObject();
            for (TmsRecipe recipe : recipes) {
                writeTmsRecipe(writer, recipe);
            }
            writer.endObject();
        } else {
            // when there are no recipes, the response is serialized to an empty JSON array instead of an empty JSON object
            writer.beginArray();
            writer.endArray();
        }
    }

    private void writeTmsRecipe(JsonWriter writer, TmsRecipe recipe) throws IOException {
        // The id becomes the object key as its decimal string, for example 42 becomes "42",
        // matching the Long.valueOf parse on read.
        writer.name(String.valueOf(recipe.getId()));
        writer.beginObject();
        writer.name(KEY_STATUS).value(recipe.getStatus());
        // Writing "NO" for false still reads back as false, because read() only treats "YES" as
        // true.
        writer.name(KEY_ACTIVE).value(recipe.isActive() ? "YES" : "NO");
        writer.name(KEY_INTERVAL).value(recipe.getIntervalInMinutes());
        writeTags(writer, recipe);
        writeIngredients(writer, recipe.getIngredients());
        // Revisions are always written in array form, one of the two forms readRevisions accepts.
        writeRevisions(writer, recipe.getRevisionTimestamps());
        writer.name(KEY_CREATED_AT).value(recipe.getCreatedTimestamp());
        writer.name(KEY_NAME).value(recipe.getName());
        // The kitchen is written as a plain string, which readKitchen accepts in its non-object
        // branch.
        writer.name(KEY_KITCHEN).value(recipe.getKitchen());
        writer.endObject();
    }

    private void writeIngredients(JsonWriter writer, List<String> ingredients) throws IOException {
        // ["salt", "pepper"] becomes "salt\npepper", which readIngredients splits back into the
        // same two entries.
        String joinedIngredients = StringUtils.join(ingredients, '\n');
        writer.name(KEY_INGREDIENTS).value(joinedIngredients);
    }

    private void writeRevisions(JsonWriter writer, List<Long> revisionTimestamps) throws IOException {
        writer.name(KEY_REVISIONS);
        writer.beginArray();
        for (long timestamp : revisionTimestamps) {
            writer.value(timestamp);
        }
        writer.endArray();
    }

    private void writeTags(JsonWriter writer, TmsRecipe recipe) throws IOException {
        writer.name(KEY_TAGS);
        writer.beginArray();

        for (String tag : recipe.getTags()) {
            writer.value(tag);
        }

        writer.endArray();
    }

}
