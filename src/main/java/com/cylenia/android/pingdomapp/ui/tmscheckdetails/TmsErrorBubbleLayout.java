/*
 * Shows a tooltip-style bubble with a formatted time, an execution time and an error count, plus
 * an arrow pointing at a chosen horizontal position. The child views are looked up once after
 * inflating the layout into this frame. setBubbleX moves the bubble and arrow by changing their
 * left margins and asking for a new layout, while the other setters only fill the text views.
 */
package com.cylenia.android.pingdomapp.ui.tmscheckdetails;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.utility.TimeUtils;
import com.cylenia.android.prime.R;

public class TmsErrorBubbleLayout extends FrameLayout {

    private TextView mTimeRangeTextView;
    private TextView mExecutionTimeTextView;
    private TextView mErrorsCountTextView;
    private View mBubble;
    private View mArrow;

    public TmsErrorBubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.tms_error_bubble, this);

        mBubble = findViewById(R.id.bubble);
        // The arrow is looked up inside the bubble, so its left margin is measured from the
        // bubble's left edge.
        mArrow = mBubble.findViewById(R.id.arrow);
        mTimeRangeTextView = (TextView) mBubble.findViewById(R.id.time);
        mExecutionTimeTextView = (TextView) mBubble.findViewById(R.id.exec_value);
        mErrorsCountTextView = (TextView) mBubble.findViewById(R.id.errors_value);
    }

    public void setBubbleX(int x) {
        // Widths come from the last layout pass, so a call before the first layout sees 0 for all
        // of them.
        int bubbleHalfWidth = mBubble.getWidth() / 2;
        int arrowHalfWidth = mArrow.getWidth() / 2;

        LayoutParams bubbleParams = (LayoutParams) mBubble.getLayoutParams();
        LayoutParams arrowParams = (LayoutParams) mArrow.getLayoutParams();
        // The bubble is kept inside this view while the arrow still points at x; with width 400,
        // bubble 200, arrow 20 and x 380, the bubble margin is 200 and the arrow margin 170; with
        // x 50 the bubble sits at 0 and the arrow margin is 40.
        if (x > getWidth() - bubbleHalfWidth) {
            bubbleParams.leftMargin = getWidth() - mBubble.getWidth();
            arrowParams.leftMargin = x - bubbleParams.leftMargin - arrowHalfWidth;
        } else if (x < bubbleHalfWidth) {
            bubbleParams.leftMargin = 0;
            arrowParams.leftMargin = x - arrowHalfWidth;
        } else {
            bubbleParams.leftMargin = x - bubbleHalfWidth;
            arrowParams.leftMargin = bubbleHalfWidth - arrowHalfWidth;
        }

        // Changing margin fields does not reposition anything by itself; the bubble needs a new
        // layout pass.
        mBubble.requestLayout();
        invalidate();
    }

    public void setUnixTimestamp(long unixTimestamp) {
        mTimeRangeTextView.setText(TimeUtils.dateAndTimeFormatInDefaultStyleWithDefaultTimeZone(
                getContext(), unixTimestamp));
    }

    public void setExecutionTimeInMillis(long timeInMillis) {
        // A value of 250 is shown as "250ms".
        mExecutionTimeTextView.setText(String.valueOf(timeInMillis) + "ms");
    }

    public void setErrorsCount(int count) {
        mErrorsCountTextView.setText(String.valueOf(count));
    }
}
