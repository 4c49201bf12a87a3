/*
 * Binds one outage row of the list to its views. It holds an OutageItem, a cell type and a group
 * flag. On setView it looks up the child views inside the supplied ViewGroup, then either shows
 * the placeholder layout for ONGOING_EMPTY or fills the main layout with the item's name, error
 * type, start time and duration. View references are looked up again on every setView call, so the
 * cell always points at the views it was last bound to. Items without an analysis are drawn in
 * disabled colors with the status arrow hidden.
 */
package com.cylenia.android.pingdomapp.ui.outagelist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.utility.TimeUtils;
import com.cylenia.android.pingdomapp.utility.Utility;
import com.cylenia.android.prime.R;

public class OutagesListCell {

    /**
     * The same literal that TmsOutageItem.getCheckStatus returns for an up recipe.
     */
    private static final String CHECK_STATUS_UP = "up";
    private OutageItem mOutageItem;
    private boolean mIsInGroup;
    /**
     * Decides which of the two layouts setView shows.
     */
    CellType mCellType;

    TextView mCheckName;
    TextView mCheckType;
    ImageView mErrorTypeIcon;
    TextView mErrorType;
    TextView mDurationValue;
    TextView mDurationText;
    RelativeLayout mDurationBackground;
    TextView mTime;
    ImageView mStatusArrow;
    RelativeLayout mBackground;
    RelativeLayout mMainCellLayout;

    /**
     * ONGOING_EMPTY shows only the placeholder layout and never reads the outage item; the other
     * two types fill the main layout the same way in setView.
     */
    public enum CellType {
        RECENTLY_DOWN,
        CURRENTLY_DOWN,
        ONGOING_EMPTY
    }

    /**
     * setView reads the item in every branch except ONGOING_EMPTY, so a null item only works with
     * that type.
     */
    public OutagesListCell(OutageItem outageItem, CellType type, boolean isInGroup) {
        super();

        mOutageItem = outageItem;
        mIsInGroup = isInGroup;
        mCellType = type;
    }

    public void setView(Context context, ViewGroup viewGroup, Utility.CellPosition position) {
        if (mCellType == CellType.ONGOING_EMPTY) {
            findAllViews(viewGroup);
            // Both visibilities are set explicitly, so the result does not depend on how this view
            // group was last bound.
            mOngoingEmptyLayout.setVisibility(View.VISIBLE);
            mMainCellLayout.setVisibility(View.GONE);
        } else {
            findAllViews(viewGroup);
            setTypefaceToAllTextViews(context);
            mOngoingEmptyLayout.setVisibility(View.GONE);
            mMainCellLayout.setVisibility(View.VISIBLE);

            mCheckName.setText(mOutageItem.getCheckName());

            mCheckType.setText(mOutageItem.getCheckType());
            mErrorTypeIcon.setImageResource(R.drawable.icon_gray_arrow_down);

            // A null error type falls back to the unknown string resource.
            if (mOutageItem.getErrorType() != null) {
                mErrorType.setText(mOutageItem.getErrorType());
            } else {
                mErrorType.setText(R.string.unknown);
            }

            // For a TmsOutageItem, ongoing means down with an end timestamp less than 300 seconds
            // old.
            if (mOutageItem.isOngoing()) {
                mDurationText.setText(R.string.outages_ongoing);
            } else {
                mDurationText.setText(R.string.outages_lasted);
            }

            setupOutageStartTimeAndDuration(context);
            setupBackground(position);

            // RegularOutageItem reports an analysis when its outage has an analysis id;
            // TmsOutageItem always reports true, so transaction rows never take this branch.
            if (!mOutageItem.hasAnalysis()) {
                int titleColor = context.getResources().getColor(R.color.white_disabled);
                int dateTextColor = context.getResources().getColor(R.color.gray_disabled);

                mCheckName.setTextColor(titleColor);
                mCheckType.setTextColor(dateTextColor);
                mErrorType.setTextColor(dateTextColor);
                mTime.setTextColor(titleColor);
                mDurationValue.setTextColor(titleColor);
                mDurationText.setTextColor(titleColor);

                if (!mOutageItem.getCheckStatus().equals(CHECK_STATUS_UP)) {
                }
                // The arrow is hidden for every item without analysis, whatever its check status.
                mStatusArrow.setVisibility(View.INVISIBLE);
            }

            setGroupLinesVisibility(position);
        }
    }

    /**
     * The casts assume the layout holds these ids with these view types; an id that is missing
     * yields null and fails later, when setView uses it.
     */
    private void findAllViews(ViewGroup viewGroup) {
        mCheckName = (TextView) viewGroup.findViewById(R.id.check_name);
        mCheckType = (TextView) viewGroup.findViewById(R.id.check_type);
        mErrorTypeIcon = (ImageView) viewGroup.findViewById(R.id.error_type_icon);
        mErrorType = (TextView) viewGroup.findViewById(R.id.error_type);
        mDurationValue = (TextView) viewGroup.findViewById(R.id.outage_duration_value);
        mDurationText = (TextView) viewGroup.findViewById(R.id.outage_duration_text);
        mDurationBackground = (RelativeLayout) viewGroup.findViewById(R.id.outage_duration_background);
        mTime = (TextView) viewGroup.findViewById(R.id.outage_time);
        mStatusArrow = (ImageView) viewGroup.findViewById(R.id.icon_arrow);
        mBackground = (RelativeLayout) viewGroup.findViewById(R.id.background);
        mMainCellLayout = (RelativeLayout) viewGroup.findViewById(R.id.main_cell_layout);
        mOngoingEmptyLayout = (RelativeLayout) viewGroup.findViewById(R.id.ongoing_empty_layout);
        // The check type view is always hidden here, so the text set in setView is never visible.
        mCheckType.setVisibility(View.GONE);
    }

    private void setTypefaceToAllTextViews(Context context) {
    }

    private void setupOutageStartTimeAndDuration(Context context) {
        // Only when both the analysis and the start time are missing; in that case the duration
        // view keeps whatever text it already had.
        if (!mOutageItem.hasAnalysis() && !mOutageItem.hasTimeFrom()) {
            mTime.setText(R.string.long_outage);
        } else {
            // A TmsOutageItem with no start time passes 0 here, but it never reaches the other
            // branch because it always has an analysis.
            mTime.setText(TimeUtils.twitterFormat(context, mOutageItem.getTimeFromInSeconds()));
            mDurationValue.setText(TimeUtils.formatDuration(mOutageItem.getDurationInSeconds()));
        }
    }

    private void setupBackground(Utility.CellPosition position) {
    }

    private void setGroupLinesVisibility(Utility.CellPosition position) {
    }

    public OutageItem getOutageItem() {
        return mOutageItem;
    }

    /**
     * Assigned in findAllViews together with the other view fields.
     */
    RelativeLayout mOngoingEmptyLayout;

}
