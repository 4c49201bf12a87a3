/*
 * Adapts a flat list of mixed cell objects to an ExpandableListView. Every entry is a group, and
 * only OutagesListGroupCell entries have children. getGroupCellType classifies each entry by its
 * runtime class. getGroupView then uses the classes of the neighbouring entries to pick a TOP,
 * MIDDLE, BOTTOM or SINGLE position before inflating the matching layout. The list is held by
 * reference, so its owner must call notifyDataSetChanged after changing it, and the adapter also
 * acts as click listener, opening issue details for outages that have analysis.
 */
package com.cylenia.android.pingdomapp.ui.outagelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.cylenia.android.pingdomapp.ui.outagetimeline.HTTPIssueDetailsActivity;
import com.cylenia.android.pingdomapp.ui.tmsoutagetimeline.TMSIssueDetailsActivity;
import com.cylenia.android.pingdomapp.utility.Utility;
import com.cylenia.android.prime.R;

import java.util.List;

public class OutagesExpandableListAdapter extends BaseExpandableListAdapter
        implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    private Context mContext;
    /**
     * The caller's list object itself, not a copy; entries are header, section header, group or
     * outage cells, and any other object is classed NO_CELL.
     */
    private List<Object> mGroup;

    // Group Cell types
    private static final int HEADER_CELL = 0;
    private static final int SECTION_HEADER_CELL = 1;
    private static final int GROUP_CELL = 2;
    private static final int OUTAGE_CELL = 3;
    private static final int ONGOING_EMPTY_CELL = 4;
    /**
     * Returned for unrecognised entries, and used by getGroupView as the neighbour type before the
     * first group or after the last.
     */
    private static final int NO_CELL = -1;

    public OutagesExpandableListAdapter(Context context, List<Object> group) {
        mContext = context;
        mGroup = group;
    }

    /**
     * Only children of group cells reach here. Details open only when the outage has analysis: a
     * "Transaction" check goes to the TMS screen with getTimeFromInSeconds, and any other type is
     * cast to RegularOutageItem for the HTTP screen. False is returned in every case.
     */
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Object child = getChild(groupPosition, childPosition);
        if (child instanceof OutagesListCell) {
            OutageItem item = ((OutagesListCell) child).getOutageItem();
            if (item.hasAnalysis()) {
                if (item.getCheckType().equals("Transaction")) {
                    TMSIssueDetailsActivity.start(mContext, item.getCheckId(), item.getTimeFromInSeconds(), item);
                } else {
                    HTTPIssueDetailsActivity.startActivity(mContext, ((RegularOutageItem) item).getOutage());
                }
            }
        }
        return false;
    }

    /**
     * Under the OnGroupClickListener contract, true marks the click as handled so the list leaves
     * the group as it is, and false lets the default expand/collapse run. Headers and outages
     * without analysis return true, while group cells, unknown entries and outages with analysis
     * or a null item return false. Transaction outages here pass getActualTimeFromInSeconds, not
     * the from-time used on the child path.
     */
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        boolean shouldExpand = true;

        Object groupObject = getGroup(groupPosition);
        if (groupObject instanceof OutagesListHeaderCell || groupObject instanceof OutagesListSectionHeaderCell) {
            shouldExpand = true;
        } else if (groupObject instanceof OutagesListGroupCell) {
            shouldExpand = false;
        } else if (groupObject instanceof OutagesListCell) {
            OutageItem outageItem = ((OutagesListCell) groupObject).getOutageItem();
            // A null item is the ONGOING_EMPTY placeholder the fragment adds; it opens nothing but
            // still returns false.
            if (outageItem == null || outageItem.hasAnalysis()) {
                if (outageItem != null) {
                    if (outageItem.getCheckType().equals("Transaction")) {
                        TMSIssueDetailsActivity.start(mContext, outageItem.getCheckId(), ((TmsOutageItem) outageItem).getActualTimeFromInSeconds(), outageItem);
                    } else {
                        HTTPIssueDetailsActivity.startActivity(mContext, ((RegularOutageItem) outageItem).getOutage());
                    }
                }
                shouldExpand = false;
            }
        } else {
            shouldExpand = false;
        }

        return shouldExpand;
    }

    // Section cells don't be included as part of the children.
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Precondition: the entry is a group cell, since the list asks for children only below
        // getChildrenCount, which is zero for every other entry.
        OutagesListGroupCell groupCellObj = (OutagesListGroupCell) mGroup.get(groupPosition);
        return groupCellObj.getChildren().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        OutagesListGroupCell groupCellObj = (OutagesListGroupCell) mGroup.get(groupPosition);
        List<OutagesListCell> children = groupCellObj.getChildren();

        convertView = LayoutInflater.from(mContext).inflate(R.layout.outages_list_outage_cell, null);

        // Children sit beneath their group cell, so they never take TOP or SINGLE; the last one
        // closes the block with BOTTOM.
        Utility.CellPosition cellPosition = isLastChild ? Utility.CellPosition.BOTTOM : Utility.CellPosition.MIDDLE;
        children.get(childPosition).setView(mContext, (ViewGroup) convertView, cellPosition);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        int numberOfChildren = 0;
        if (mGroup.get(groupPosition) instanceof OutagesListGroupCell) {
            OutagesListGroupCell groupCellObject = (OutagesListGroupCell) mGroup.get(groupPosition);
            numberOfChildren = groupCellObject.getChildren().size();
        }

        return numberOfChildren;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroup.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroup.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public int getGroupCellType(int groupPosition) {
        // Checks run in this order and the first match wins.
        return mGroup.get(groupPosition) instanceof OutagesListHeaderCell ? HEADER_CELL :
                mGroup.get(groupPosition) instanceof OutagesListSectionHeaderCell ? SECTION_HEADER_CELL :
                        mGroup.get(groupPosition) instanceof OutagesListGroupCell ? GROUP_CELL :
                                mGroup.get(groupPosition) instanceof OutagesListCell ? OUTAGE_CELL :
                                        NO_CELL;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        int type = getGroupCellType(groupPosition);
        Utility.CellPosition cellPosition = Utility.CellPosition.MIDDLE;

        // Neighbour types decide where this cell falls in its block; a missing neighbour at either
        // end counts as NO_CELL.
        int lastType = groupPosition < 1 ? NO_CELL : getGroupCellType(groupPosition - 1);
        int nextType = groupPosition == getGroupCount() - 1 ? NO_CELL : getGroupCellType(groupPosition + 1);


        // Example for [section header, outage, outage, section header, group]: position 1 has a
        // header before and an outage after, so TOP; position 2 has a section header after, so
        // BOTTOM; position 4 has a header before and nothing after, so SINGLE. Anything else stays
        // MIDDLE.
        if (lastType == HEADER_CELL || lastType == SECTION_HEADER_CELL) {
            cellPosition = (nextType == SECTION_HEADER_CELL || nextType == NO_CELL)
                    ? Utility.CellPosition.SINGLE : Utility.CellPosition.TOP;
        } else if (nextType == SECTION_HEADER_CELL || groupPosition == getGroupCount() - 1) {
            cellPosition = Utility.CellPosition.BOTTOM;
        }

        switch (type) {
            case HEADER_CELL:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.outages_list_header_cell, null);
                ((OutagesListHeaderCell) mGroup.get(groupPosition)).setView(mContext, convertView);
                convertView.setTag(mGroup.get(groupPosition));
                break;

            case SECTION_HEADER_CELL:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.outages_list_section_header_cell, null);
                ((OutagesListSectionHeaderCell) mGroup.get(groupPosition)).setView(mContext, convertView);
                convertView.setTag(mGroup.get(groupPosition));
                break;

            case GROUP_CELL:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.outages_list_group_cell, null);
                ((OutagesListGroupCell) mGroup.get(groupPosition)).setView(mContext, convertView, isExpanded, cellPosition);
                convertView.setTag(mGroup.get(groupPosition));
                break;

            case OUTAGE_CELL:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.outages_list_outage_cell, null);
                ((OutagesListCell) mGroup.get(groupPosition)).setView(mContext, (ViewGroup) convertView, cellPosition);
                convertView.setTag(mGroup.get(groupPosition));
                break;

            // NO_CELL entries return convertView as it was passed in, which may be null.
            default:
                break;
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // IDs are plain positions, as getGroupId and getChildId return them.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
