/*
 * Holds one recipe's settings and history in final fields, and objects are made through the nested
 * Builder. Callers chain the Builder setters, each of which returns the same builder, and then
 * call build. Build refuses to create the object unless a positive id was set. Null strings passed
 * to the setters become empty strings and null lists are ignored, so a built recipe holds no null
 * strings or lists. The list getters return read-only views over the lists the builder received.
 */
package com.cylenia.android.pingdomapp.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TmsRecipe {

    public static final String STATUS_FAILING = "FAILING";
    public static final String STATUS_SUCCESSFUL = "SUCCESSFUL";
    public static final String TMS_RECIPE_STATUS_UNKNOWN = "UNKNOWN";

    /**
     * Marks a missing last revision; getLastRevisionTimestamp returns the same value, -1, written
     * as a literal, when no timestamp is larger.
     */
    public static final int LAST_REVISION_NOT_FOUND = -1;

    private final long mId;
    private final String mStatus;
    private final boolean mIsActive;
    private final long mIntervalInMinutes;
    private final List<String> mTags;
    private final List<Long> mRevisionTimestamps;
    private final List<String> mIngredients;
    private final long mCreatedTimestamp;
    private final String mName;
    private final String mKitchen;

    /**
     * Copies each builder field as is and does no validation itself; the lists are shared with the
     * builder rather than copied.
     */
    public TmsRecipe(Builder builder) {
        mId = builder.mId;
        mStatus = builder.mStatus;
        mIsActive = builder.mIsActive;
        mIntervalInMinutes = builder.mIntervalInMinutes;
        mTags = builder.mTags;
        mRevisionTimestamps = builder.mRevisionTimestamps;
        mIngredients = builder.mIngredients;
        mCreatedTimestamp = builder.mCreatedTimestamp;
        mName = builder.mName;
        mKitchen = builder.mKitchen;
    }

    public long getId() {
        return mId;
    }

    public String getStatus() {
        return mStatus;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public long getIntervalInMinutes() {
        return mIntervalInMinutes;
    }

    public List<String> getTags() {
        // The view is read-only, but it tracks the underlying list, so changes made by whoever
        // supplied that list still show through.
        return Collections.unmodifiableList(mTags);
    }

    public List<Long> getRevisionTimestamps() {
        return Collections.unmodifiableList(mRevisionTimestamps);
    }

    public long getLastRevisionTimestamp() {
        // Scans for the largest value starting from -1: for [100, 300, 200] it returns 300, and
        // for an empty list it returns -1. Values of -1 or less never replace the start, so they
        // also yield -1.
        long result = -1;
        for (long e : mRevisionTimestamps) {
            if (e > result) {
                result = e;
            }
        }
        return result;
    }

    public List<String> getIngredients() {
        return Collections.unmodifiableList(mIngredients);
    }

    public long getCreatedTimestamp() {
        return mCreatedTimestamp;
    }

    public String getName() {
        return mName;
    }

    public String getKitchen() {
        return mKitchen;
    }

    public static class Builder {

        /**
         * Defaults of -1 mark unset numbers; mId stays -1 unless id is called, so build throws by
         * default.
         */
        private long mId = -1;
        private String mStatus = "";
        private boolean mIsActive;
        private long mIntervalInMinutes = -1;
        private List<String> mTags = new ArrayList<>();
        private List<Long> mRevisionTimestamps = new ArrayList<>();
        private List<String> mIngredients = new ArrayList<>();
        private long mCreatedTimestamp = -1;
        private String mName = "";
        private String mKitchen = "";

        public Builder id(long id) {
            mId = id;
            return this;
        }

        public Builder status(String status) {
            // defaultString turns null into an empty string, so the recipe's status is never null.
            mStatus = StringUtils.defaultString(status, "");
            return this;
        }

        public Builder active(boolean active) {
            mIsActive = active;
            return this;
        }

        public Builder intervalInMinutes(long intervalInMinutes) {
            mIntervalInMinutes = intervalInMinutes;
            return this;
        }

        public Builder tags(List<String> tags) {
            // A null list is skipped, and the previous list is kept, which is the empty default
            // unless one was set earlier.
            if (tags != null) {
                mTags = tags;
            }
            return this;
        }

        public Builder revisionTimestamps(List<Long> revisionTimestamps) {
            if (revisionTimestamps != null) {
                mRevisionTimestamps = revisionTimestamps;
            }
            return this;
        }

        public Builder ingredients(List<String> ingredients) {
            if (ingredients != null) {
                mIngredients = ingredients;
            }
            return this;
        }

        public Builder createdTimestamp(long createdTimestamp) {
            mCreatedTimestamp = createdTimestamp;
            return this;
        }

        public Builder name(String name) {
            mName = StringUtils.defaultString(name, "");
            return this;
        }

        public Builder kitchen(String kitchen) {
            mKitchen = StringUtils.defaultString(kitchen, "");
            return this;
        }

        /**
         * Throws the checked exception when canBuildRecipe fails, for example with id 0 or the
         * default -1; otherwise it wraps this builder's current values.
         */
        public TmsRecipe build() throws BuildTmsRecipeException {
            if (!canBuildRecipe()) {
                throw new BuildTmsRecipeException();
            }
            return new TmsRecipe(this);
        }

        /**
         * Declared as an inner, non-static class, so each instance is tied to a Builder instance.
         */
        public class BuildTmsRecipeException extends Exception {
            private static final long serialVersionUID = 1L;
        }

        // Check if we have enough data to construct an TmsRecipe.
        private boolean canBuildRecipe() {
            // Only the id is checked: 1 passes, while 0 and negative values fail; the other fields
            // may keep their defaults.
            return mId > 0;
        }
    }

}
