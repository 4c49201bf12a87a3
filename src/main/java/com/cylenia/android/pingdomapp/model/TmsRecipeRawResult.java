/*
 * Holds one raw result record for a recipe, made through a nested Builder whose chained setters
 * each return the same builder. Unlike the recipe builder, build here does no checks and always
 * returns a new object. Null strings become empty strings, and a null ingredient list is ignored.
 * The ingredient list is passed by reference both into the object and out of getIngredients.
 */
package com.cylenia.android.pingdomapp.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TmsRecipeRawResult {

    private final String mId;
    private final long mRecipeId;
    private final long mUserId;
    private final long mProbeId;
    private final String mResult;
    private final long mStartUnixTimestamp;
    private final long mRevision;
    private final long mDurationInMillis;
    private final List<TmsRecipeIngredient> mIngredients;

    /**
     * Reads every field straight from the builder; the ingredient list object is shared, not
     * copied.
     */
    public TmsRecipeRawResult(Builder builder) {
        mId = builder.mId;
        mRecipeId = builder.mRecipeId;
        mUserId = builder.mUserId;
        mProbeId = builder.mProbeId;
        mResult = builder.mResult;
        mStartUnixTimestamp = builder.mStartUnixTimestamp;
        mRevision = builder.mRevision;
        mDurationInMillis = builder.mDurationInMillis;
        mIngredients = builder.mIngredients;
    }

    public String getId() {
        return mId;
    }

    public long getRecipeId() {
        return mRecipeId;
    }

    public long getUserId() {
        return mUserId;
    }

    public long getProbeId() {
        return mProbeId;
    }

    public String getResult() {
        return mResult;
    }

    public long getStartUnixTimestamp() {
        return mStartUnixTimestamp;
    }

    public long getRevision() {
        return mRevision;
    }

    public long getDurationInMillis() {
        return mDurationInMillis;
    }

    /**
     * Returns the stored list itself, not a read-only view, so callers can change this result's
     * ingredients.
     */
    public List<TmsRecipeIngredient> getIngredients() {
        return mIngredients;
    }

    public static class Builder {

        /**
         * Numeric fields keep Java's default of 0, while strings start empty so the getters never
         * return null.
         */
        private String mId = "";
        private long mRecipeId;
        private long mUserId;
        private long mProbeId;
        private String mResult = "";
        private long mStartUnixTimestamp;
        private long mRevision;
        private long mDurationInMillis;
        private List<TmsRecipeIngredient> mIngredients = new ArrayList<>();

        public Builder id(String id) {
            mId = StringUtils.defaultString(id, "");
            return this;
        }

        public Builder recipeId(long recipeId) {
            mRecipeId = recipeId;
            return this;
        }

        public Builder userId(long userId) {
            mUserId = userId;
            return this;
        }

        public Builder probeId(long probeId) {
            mProbeId = probeId;
            return this;
        }

        public Builder result(String result) {
            mResult = StringUtils.defaultString(result, "");
            return this;
        }

        public Builder startUnixTimestamp(long startUnixTimestamp) {
            mStartUnixTimestamp = startUnixTimestamp;
            return this;
        }

        public Builder revision(long revision) {
            mRevision = revision;
            return this;
        }

        public Builder durationInMillis(long durationInMillis) {
            mDurationInMillis = durationInMillis;
            return this;
        }

        public Builder ingredients(List<TmsRecipeIngredient> ingredients) {
            // A null argument leaves the earlier list in place, which starts as a fresh empty
            // list.
            if (ingredients != null) {
                mIngredients = ingredients;
            }
            return this;
        }

        /**
         * With no setters called, this yields empty strings and every id, time and duration set to
         * 0.
         */
        public TmsRecipeRawResult build() {
            return new TmsRecipeRawResult(this);
        }
    }

}
