/*
 * Holds the title, right-side label and cell type for one outage-list section header and binds
 * them onto a header row view. The constructor only stores values, so setView must run before the
 * badge can change. setView looks up the child views, gives both labels a bold typeface, colors
 * the badge by cell type and sets the texts. The title is parsed as HTML; the right label is shown
 * as plain text.
 */
package com.cylenia.android.pingdomapp.ui.outagelist;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.utility.CyleniaTypeface;
import com.cylenia.android.prime.R;

public class OutagesListSectionHeaderCell {

    private String mTitle;
    private String mRightLabel;
    private TextView mTitleView;
    private TextView mRightLabelView;
    private RelativeLayout mBackgroundLayout;
    private View mBadgeView;
    private OutagesListCell.CellType mCellType;

    public OutagesListSectionHeaderCell(String title, String rightLabel, OutagesListCell.CellType type) {
        super();

        mTitle = title;
        mRightLabel = rightLabel;
        mCellType = type;
    }

    public void setView(Context context, View view) {
        findAllViewsById(view);
        setTypefaceToAllTextViews(context);

        setCellBackground();

        mTitleView.setText(Html.fromHtml(mTitle));
        mRightLabelView.setText(mRightLabel);
    }

    /**
     * Does nothing until setView has found the badge view; afterwards it replaces the red or gray
     * background chosen there.
     */
    public void setBadgeBackgroundDrawable(Drawable drawable) {
        if (mBadgeView != null) {
            mBadgeView.setBackgroundDrawable(drawable);
        }
    }

    private void findAllViewsById(View view) {
        // The casts assume the row contains these ids with these widget types.
        mBackgroundLayout = (RelativeLayout) view.findViewById(R.id.background);
        mTitleView = (TextView) view.findViewById(R.id.title);
        mRightLabelView = (TextView) view.findViewById(R.id.right_label);
        mBadgeView = view.findViewById(R.id.badgeView);
    }

    private void setTypefaceToAllTextViews(Context context) {
        Typeface boldTypeface = CyleniaTypeface.getInstance(context).bold();

        mTitleView.setTypeface(boldTypeface);
        mRightLabelView.setTypeface(boldTypeface);
    }

    private void setCellBackground() {
        // Only CURRENTLY_DOWN gets the red badge; every other type gets gray.
        if (mCellType.equals(OutagesListCell.CellType.CURRENTLY_DOWN)) {
            mBadgeView.setBackgroundResource(R.drawable.badge_circle_red);
        } else {
            mBadgeView.setBackgroundResource(R.drawable.badge_circle_gray);
        }
    }
}
