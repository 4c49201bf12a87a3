/*
 * Presents a regular monitoring check as a check list item by wrapping a non-null Check and
 * passing its id, name, type and status straight through. The check's hostname serves as the item
 * description, and the item keeps its own selection flag, separate from the check.
 */
package com.cylenia.android.pingdomapp.ui.checklist;

import com.cylenia.android.pingdomapp.model.Check;

/**
 * Check item for a regular check. A regular check is defined as a check that is not a transaction check.
 */
public class RegularCheckItem implements CheckListItem {

    Check mCheck;
    boolean mSelected;

    /**
     * Rejecting null here lets every getter below call mCheck without a null check.
     */
    public RegularCheckItem(Check check) {
        if (check == null) {
            throw new IllegalArgumentException("Check is null");
        }
        this.mCheck = check;
    }

    public Check getCheck() {
        return mCheck;
    }

    @Override
    public Long getId() {
        return mCheck.getId();
    }

    @Override
    public String getName() {
        return mCheck.getName();
    }

    @Override
    public String getType() {
        return mCheck.getType();
    }

    @Override
    public CharSequence getDescription() {
        return mCheck.getHostname();
    }

    @Override
    public String getStatus() {
        return mCheck.getStatus();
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
        // Paused is judged by text equality with the paused status constant's string form, so
        // status strings and the constant must use the same spelling and case.
        boolean ret = getStatus().equals(Check.CheckStatus.STATUS_PAUSED.toString());
        return ret;
    }
}
