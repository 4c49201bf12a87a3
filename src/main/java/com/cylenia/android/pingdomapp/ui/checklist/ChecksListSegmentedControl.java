/*
 * Builds a horizontal row of equal-width segments, one per label, that filter a checks list by
 * status and show per-segment counts taken from the adapter. Each segment is a RelativeLayout
 * holding a full-size button with a small badge pinned over its top-right corner. The caller's
 * click listener receives taps on the buttons; the caller then calls selectItem to restyle the
 * row, and updateDataReference whenever a new adapter arrives. Segment index is the shared key
 * throughout: it is the button's view id, its slot in the button and badge lists, and the argument
 * passed to the adapter's getChecksCount.
 */
package com.cylenia.android.pingdomapp.ui.checklist;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.utility.CyleniaTypeface;
import com.cylenia.android.prime.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives a UI element to group check items in displaying the content by status.
 *
 */
public class ChecksListSegmentedControl {

    private static final String TAG = ChecksListSegmentedControl.class.getSimpleName();

    /**
     * Segment indexes, in the order the row is built; badge colours are chosen by these values, so
     * the labels must be passed in this same order.
     */
    public static final int SEGMENTED_CONTROL_ALL_POSITION = 0;
    public static final int SEGMENTED_CONTROL_UP_POSITION = 1;
    public static final int SEGMENTED_CONTROL_DOWN_POSITION = 2;
    public static final int SEGMENTED_CONTROL_PAUSED_POSITION = 3;
    private static final float SEGMENTED_CONTROL_TEXT_SIZE = 16f;
    private static final float SEGMENTED_CONTROL_BUTTON_BADGE_TEXT_SIZE = 1f;
    private static final int SEGMENTED_CONTROL_BUTTON_MARGIN = 0;
    /**
     * Margins are raw pixels, because LayoutParams margins are measured in px rather than dp.
     */
    private static final int SEGMENTED_CONTROL_BUTTON_BADGE_MARGIN_RIGHT = 10;
    private static final int SEGMENTED_CONTROL_BUTTON_BADGE_MARGIN_BOTTOM = 10;
    private static final int SEGMENTED_CONTROL_BUTTON_BADGE_MARGIN_LEFT = 0;
    private static final int SEGMENTED_CONTROL_BUTTON_BADGE_MARGIN_TOP = 0;
    ChecksListAdapter mAdapter;
    Context mContext;
    public LinearLayout mSegmentContainer;
    List<String> mLabels;
    /**
     * Index of the selected segment in mSegmentButtons; updateSegmentButtons reads it to pick the
     * white text colour.
     */
    private int mSelectedItem;
    /**
     * Kept in step with mSegmentBadges and with the container's children: entry i of each list
     * belongs to segment i.
     */
    private ArrayList<Button> mSegmentButtons;
    ArrayList<TextView> mSegmentBadges;

    /**
     * The adapter must already be non-null here, because the closing selectItem call asks it for a
     * count for every segment.
     */
    public ChecksListSegmentedControl(Context context, View mainView, Activity activity, List<String> labels,
            ChecksListAdapter adapter, View.OnClickListener clickListener) {

        mContext = context;
        mAdapter = adapter;
        mLabels = labels;
        // id and position advance together, so each button's view id equals its segment index and
        // the shared click listener can use getId() as the position.
        int id = 0;

        // The container must hold no other children: selectItem loops over its child count and
        // uses that same index into the button list.
        mSegmentContainer = (LinearLayout) mainView.findViewById(R.id.segmented_control_container);

        mSegmentButtons = new ArrayList<Button>();
        mSegmentBadges = new ArrayList<TextView>();

        int position = 0;
        for (String label : labels) {
            Button segmentButton = createSegmentButton(context, id, label);
            segmentButton.setOnClickListener(clickListener);
            mSegmentButtons.add(segmentButton);

            TextView segmentBadge = createSegmentBadge(context, position);
            mSegmentBadges.add(segmentBadge);
            RelativeLayout segment = createSegment(context, segmentButton, segmentBadge);
            mSegmentContainer.addView(segment);
            id++;
            position++;
        }

        // Starts on the All segment; selectItem also applies the initial enabled and disabled text
        // colours from the adapter's counts.
        mSelectedItem = SEGMENTED_CONTROL_ALL_POSITION;
        selectItem(mSelectedItem);
    }

    private RelativeLayout createSegment(Context context, Button segmentButton, TextView segmentBadge) {
        RelativeLayout segment = new RelativeLayout(context);
        // Width 0 with weight 1 gives every segment an equal share of the row, so four labels each
        // take a quarter of it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        segment.setLayoutParams(layoutParams);
        segment.addView(segmentButton);
        segment.addView(segmentBadge);

        return segment;
    }

    private Button createSegmentButton(Context context, int id, String label) {

        Button segmentButton = new Button(context);
        RelativeLayout.LayoutParams segmentButtonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        segmentButtonParams.rightMargin = SEGMENTED_CONTROL_BUTTON_MARGIN;
        segmentButton.setLayoutParams(segmentButtonParams);

        segmentButton.setText(label);
        segmentButton.setTextColor(mContext.getResources().getColor(R.color.white));
        segmentButton.setTypeface(CyleniaTypeface.getInstance(context).bold());
        segmentButton.setId(id);
        segmentButton.setTextSize(SEGMENTED_CONTROL_TEXT_SIZE);
        // This background is replaced by selectItem at the end of the constructor.
        segmentButton.setBackgroundResource(R.color.cylenia_thin_gray);
        segmentButton.setGravity(Gravity.CENTER);
        segmentButton.setAllCaps(false);

        return segmentButton;
    }

    private TextView createSegmentBadge(Context context, int position) {

        TextView badge = new TextView(context);
        badge.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams segmentBadgeParams = createSegmentBadgeLayoutParams();
        badge.setLayoutParams(segmentBadgeParams);
        badge.setTextColor(context.getResources().getColor(R.color.black));
        badge.setTextSize(SEGMENTED_CONTROL_BUTTON_BADGE_TEXT_SIZE);
        badge.setTypeface(CyleniaTypeface.getInstance(context).roman());

        // A position outside 0–3 falls to the default case and the badge gets no background.
        switch (position) {
        case SEGMENTED_CONTROL_UP_POSITION:
            badge.setBackgroundResource(R.drawable.badge_circle_green);
            break;
        case SEGMENTED_CONTROL_DOWN_POSITION:
            badge.setBackgroundResource(R.drawable.badge_circle_red);
            break;
        case SEGMENTED_CONTROL_PAUSED_POSITION:
            badge.setBackgroundResource(R.drawable.badge_circle_gray);
            break;
        case SEGMENTED_CONTROL_ALL_POSITION:
            badge.setBackgroundResource(R.drawable.badge_circle_white);
            break;
        default:
            break;
        }

        // Badges start hidden.
        badge.setVisibility(View.GONE);

        return badge;
    }

    private RelativeLayout.LayoutParams createSegmentBadgeLayoutParams() {
        RelativeLayout.LayoutParams segmentBadgeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        segmentBadgeParams.setMargins(SEGMENTED_CONTROL_BUTTON_BADGE_MARGIN_LEFT,
                SEGMENTED_CONTROL_BUTTON_BADGE_MARGIN_TOP,
                SEGMENTED_CONTROL_BUTTON_BADGE_MARGIN_RIGHT,
                SEGMENTED_CONTROL_BUTTON_BADGE_MARGIN_BOTTOM);
        // Pins the badge to the segment's top-right corner, drawn over the button because it is
        // added after it.
        segmentBadgeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        segmentBadgeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        return segmentBadgeParams;
    }

    public int getSelectedItem() {
        return mSelectedItem;
    }

    /**
     * Resets every button to the unselected look, then restyles the one at position; a position
     * outside the button list throws IndexOutOfBoundsException. Only text colour, typeface and
     * background change here; the enabled flag is set in updateSegmentButtons.
     */
    public void selectItem(int position) {
        mSelectedItem = position;
        int numberOfItems = mSegmentContainer.getChildCount();
        CyleniaTypeface typeface = CyleniaTypeface.getInstance(mContext);

        for (int i = 0; i < numberOfItems; i++) {
            Button segmentButton = mSegmentButtons.get(i);
            segmentButton.setBackgroundResource(R.mipmap.new_tab);
            segmentButton.setTypeface(typeface.roman());

            // A segment with no checks gets the dimmed colour, so for example a Down count of 0
            // shows gray3 text.
            int count = mAdapter.getChecksCount(i);
            if (count > 0) {
                // Enabled.
                segmentButton.setTextColor(mContext.getResources().getColor(R.color.cylenia_dirty_white));
            } else {
                // Disabled.
                segmentButton.setTextColor(mContext.getResources().getColor(R.color.cylenia_gray3));
            }
        }

        // Style the selected segment button.
        Button selectedSegmentButton = mSegmentButtons.get(mSelectedItem);
        selectedSegmentButton.setTextColor(mContext.getResources().getColor(R.color.white));
        selectedSegmentButton.setTypeface(typeface.bold());
        selectedSegmentButton.setBackgroundResource(R.drawable.layer_list_selected_segmented_button);
    }

    /**
     * Swaps in the new adapter and then refreshes both buttons and badges from its counts; the
     * selection itself is left unchanged.
     */
    public void updateDataReference(ChecksListAdapter adapter) {
        mAdapter = adapter;
        updateSegmentButtons();
        updateSegmentBadges();
    }

    /**
     * Enables a button only when its segment has at least one check. A selected segment whose
     * count drops to 0 is disabled and drawn in gray3, like any other empty segment.
     */
    private void updateSegmentButtons() {
        // Iterate through the buttons and update their states.
        int position = 0;
        for (Button button : mSegmentButtons) {
            if (mAdapter.getChecksCount(position) > 0) {
                button.setEnabled(true);

                if (mSelectedItem == position) {
                    // This segment is selected, style it in a proper way.
                    button.setTextColor(mContext.getResources().getColor(R.color.white));
                } else {
                    button.setTextColor(mContext.getResources().getColor(R.color.cylenia_dirty_white));
                }
            } else {
                button.setEnabled(false);
                button.setTextColor(mContext.getResources().getColor(R.color.cylenia_gray3));
            }

            position++;
        }
    }

    /**
     * Reads the adapter count for each badge in turn and writes it as the badge text when it is
     * positive.
     */
    private void updateSegmentBadges() {
        // Iterate through the badges and update their states.
        int position = 0;
        for (TextView badge : mSegmentBadges) {
            int badgeCount = mAdapter.getChecksCount(position);
            if (badgeCount > 0) {
                badge.setText(String.valueOf(badgeCount));
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.GONE);
            }

            badge.setVisibility(View.GONE);
            position++;
        }
    }

    /**
     * Shows or hides the whole row at once, using the View visibility constants.
     */
    public void setVisibility(int visibility) {
        mSegmentContainer.setVisibility(visibility);
    }
}
