/*
 * Represents a collapsible group of outage rows. It keeps the child cells and builds a
 * comma-separated description of their check names once, in the constructor. On setView it binds
 * the title, the live child count and that description into the given view. An arrow points up
 * when the group is expanded and down when it is collapsed.
 */
package com.cylenia.android.pingdomapp.ui.outagelist;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.utility.CyleniaTypeface;
import com.cylenia.android.pingdomapp.utility.Utility;
import com.cylenia.android.prime.R;

import java.util.List;

public class OutagesListGroupCell {

    private String mDescription;
    private List<OutagesListCell> mChildren;
    private TextView mTitle;
    private TextView mNumberOfElements;
    private TextView mDescriptionView;
    private ImageView mStateArrow;
    private RelativeLayout mBackground;

    public OutagesListGroupCell(List<OutagesListCell> children) {
        super();

        // The caller's list is kept by reference, so size changes show up in the count at bind
        // time, but the description stays as it was built here.
        mChildren = children;
        mDescription = createDescription();
    }

    public List<OutagesListCell> getChildren() {
        return mChildren;
    }

    public void setView(Context context, View view, boolean isExpanded, Utility.CellPosition position) {
        findViewsById(view);
        setTypefaceToTextViews(context);

        mTitle.setText(R.string.outage_group_title);
        mNumberOfElements.setText(String.valueOf(mChildren.size()));
        mDescriptionView.setText(mDescription);

        setupBackground(isExpanded, position);
        setupExpandedStatusArrow(isExpanded);
    }

    private void findViewsById(View view) {
        mTitle = (TextView) view.findViewById(R.id.title);
        mNumberOfElements = (TextView) view.findViewById(R.id.number_of_elements);
        mDescriptionView = (TextView) view.findViewById(R.id.description);
        mStateArrow = (ImageView) view.findViewById(R.id.icon_arrow);
        mBackground = (RelativeLayout) view.findViewById(R.id.background);
    }

    private void setTypefaceToTextViews(Context context) {
        CyleniaTypeface cyleniaTypeface = CyleniaTypeface.getInstance(context);
        Typeface boldTypeface = cyleniaTypeface.bold();
        Typeface romanTypeface = cyleniaTypeface.roman();

        mTitle.setTypeface(boldTypeface);
        mNumberOfElements.setTypeface(boldTypeface);
        mDescriptionView.setTypeface(romanTypeface);
    }

    /**
     * Example: children named A, B and C give "A, B, C"; a single child gives just its name, and
     * an empty list gives "". Every child must return a non-null outage item.
     */
    private String createDescription() {
        String description = "";
        int index = 0;

        for (OutagesListCell child: mChildren) {
            description += child.getOutageItem().getCheckName();
            // The separator goes after every name except the last one, which is why the position
            // is tracked in index.
            if (index < mChildren.size() - 1) {
                description += ", ";
            }
            index++;
        }
        return description;
    }

    /**
     * Up arrow when expanded, down arrow when collapsed, chosen again on every bind.
     */
    private void setupExpandedStatusArrow(boolean isExpanded) {
        if (isExpanded) {
            mStateArrow.setImageResource(R.drawable.common_cell_arrow_red_up);
        } else {
            mStateArrow.setImageResource(R.drawable.common_cell_arrow_red_down);
        }
    }

    private void setupBackground(boolean isExpanded, Utility.CellPosition position) {
        // No position currently changes the background
        switch (position) {
            default:
                break;
        }
    }
}
