/*
 * Presents a transaction recipe as a check list item, so transaction and regular checks can share
 * one list. The item always reports the fixed type "Transaction" and uses the recipe's kitchen as
 * its description. It turns the recipe's active flag and status text into the same status strings
 * that regular checks use, and it keeps its own selection flag.
 */
package com.cylenia.android.pingdomapp.ui.checklist;

import com.cylenia.android.pingdomapp.model.Check;
import com.cylenia.android.pingdomapp.model.TmsRecipe;

/**
 * Check item for a transaction check.
 */
public class TmsCheckItem implements CheckListItem {

    /**
     * Returned by getType for every transaction item, whatever the recipe holds.
     */
    public static final String TMS_CHECK_TYPE = "Transaction";

    private TmsRecipe mRecipe;
    private boolean mSelected;

    public TmsCheckItem(TmsRecipe recipe) {
        if (recipe == null) {
            throw new IllegalArgumentException("recipe is null");
        }

        this.mRecipe = recipe;
    }

    public TmsRecipe getRecipe() {
        return mRecipe;
    }

    @Override
    public Long getId() {
        return mRecipe.getId();
    }

    @Override
    public String getName() {
        return mRecipe.getName();
    }

    @Override
    public String getType() {
        return TMS_CHECK_TYPE;
    }

    @Override
    public CharSequence getDescription() {
        return mRecipe.getKitchen();
    }

    @Override
    public String getStatus() {
        // Convert the transaction recipe status to a regular check status.
        if (!mRecipe.isActive()) {
            // An inactive recipe is reported as paused whatever its status text says, which keeps
            // getStatus in step with isPaused.
            return Check.CheckStatus.STATUS_PAUSED.toString();
        } else {
            // Case is ignored, so "successful" or "Successful" both map to up, and "FAILING" maps
            // to down; any other text, such as an empty string, gives unknown.
            if (mRecipe.getStatus().equalsIgnoreCase("SUCCESSFUL")) {
                return Check.CheckStatus.STATUS_UP.toString();
            } else if (mRecipe.getStatus().equalsIgnoreCase("FAILING")) {
                return Check.CheckStatus.STATUS_DOWN.toString();
            } else {
                return Check.CheckStatus.STATUS_UNKNOWN.toString();
            }
        }
    }

    @Override
    public boolean isSelected() {
        return mSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    @Override
    public boolean isPaused() {
        // Uses the active flag directly rather than the mapped status string, with the same result
        // as comparing getStatus to the paused value.
        return !mRecipe.isActive();
    }
}
