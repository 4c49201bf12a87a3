/*
 * Groups a recipe's id and name with its list of states, replacing a null name with an empty
 * string and a null list with a new empty one.
 */
package com.cylenia.android.pingdomapp.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TmsRecipeStateTransitions {

    private final long mRecipeId;
    private final String mRecipeName;
    private final List<TmsRecipeState> mStates;

    public TmsRecipeStateTransitions(long id, String name, List<TmsRecipeState> states) {
        this.mRecipeId = id;
        this.mRecipeName = StringUtils.defaultString(name, "");
        if (states == null) {
            this.mStates = new ArrayList<>();
        } else {
            this.mStates = states;
        }
    }

    public long getRecipeId() {
        return mRecipeId;
    }

    public String getRecipeName() {
        return mRecipeName;
    }

    public List<TmsRecipeState> getStates() {
        // This is a read-only view over the constructor's list, so whoever owns that list can
        // still change what callers see.
        return Collections.unmodifiableList(mStates);
    }

}
