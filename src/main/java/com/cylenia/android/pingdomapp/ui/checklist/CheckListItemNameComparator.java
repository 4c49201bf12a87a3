package com.cylenia.android.pingdomapp.ui.checklist;

import java.util.Comparator;

/**
 * Orders check list items by name, ignoring case.
 */
public class CheckListItemNameComparator implements Comparator<CheckListItem> {

    @Override
    public int compare(CheckListItem checkItemA, CheckListItem checkItemB) {
        return checkItemA.getName().compareToIgnoreCase(checkItemB.getName());
    }

}
