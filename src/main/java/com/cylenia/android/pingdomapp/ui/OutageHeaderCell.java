/*
 * Binds one Outage to an already inflated header view. setView looks up the child views by id,
 * assigns fonts, then fills in the check name, check type, start time and duration. Ongoing
 * outages get an ongoing label on a red rounded background, and finished ones a lasted label on a
 * gray one. The view lookups must come before every text or typeface call, since the view fields
 * are null until then.
 */
package com.cylenia.android.pingdomapp.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.model.Outage;
import com.cylenia.android.pingdomapp.utility.CyleniaTypeface;
import com.cylenia.android.pingdomapp.utility.TimeUtils;
import com.cylenia.android.prime.R;

public class OutageHeaderCell {

    // Variables
    //
    private Outage mOutage;

    // Views
    //
    TextView mCheckName;
    TextView mCheckType;
    TextView mTime;
    TextView mDurationValue;
    TextView mDurationText;
    ViewGroup mDurationBackground;

    // Lifecycle
    //
    public static OutageHeaderCell newInstance(Outage outage) {
        OutageHeaderCell outageHeaderCell = new OutageHeaderCell(outage);
        return outageHeaderCell;
    }

    private OutageHeaderCell(Outage outage) {
        mOutage = outage;
    }

    /**
     * The view must contain every id read in findViewsById, with the expected types, or the casts
     * fail or later calls hit null. Calling setView again with another view rebinds the same
     * outage.
     */
    public void setView(Context c, View outageHeaderView) {
        findViewsById(outageHeaderView);
        setTypefaceToTextViews(c);

        mCheckName.setText(mOutage.getCheckName());
        mCheckType.setText(mOutage.getCheckType());
        // The start is stored in seconds and shown as a full date and time in the device's default
        // time zone.
        mTime.setText(TimeUtils.dateAndTimeFormatInFullTimeStyleWithDefaultTimeZone(
                c, mOutage.getTimeFromInSeconds()));
        // Both duration texts are set to white every time, whether or not the outage is ongoing.
        mDurationText.setTextColor(c.getResources().getColor(R.color.white));
        mDurationValue.setTextColor(c.getResources().getColor(R.color.white));

        if (mOutage.isOngoing()) {
            mDurationText.setText(R.string.outages_ongoing);
            mDurationBackground.setBackgroundResource(R.drawable.sh_outage_header_red_rounded_rect);
        } else {
            mDurationText.setText(R.string.outages_lasted);
            mDurationBackground.setBackgroundResource(R.drawable.sh_outage_header_gray_rounded_rect);
        }

        mDurationValue.setText(TimeUtils.formatDuration(mOutage.getDurationInSeconds()));
    }

    // SubViews
    //
    private void findViewsById(View outageHeaderView) {
        mCheckName = (TextView) outageHeaderView.findViewById(R.id.check_name);
        mCheckType = (TextView) outageHeaderView.findViewById(R.id.check_type);
        mTime = (TextView) outageHeaderView.findViewById(R.id.outage_start_time);
        mDurationValue = (TextView) outageHeaderView.findViewById(R.id.outage_duration_value);
        mDurationText = (TextView) outageHeaderView.findViewById(R.id.outage_duration_text);
        mDurationBackground = (ViewGroup) outageHeaderView.findViewById(R.id.outage_duration_background);
    }

    private void setTypefaceToTextViews(Context c) {
        CyleniaTypeface cyleniaTypeface = CyleniaTypeface.getInstance(c);
        mCheckName.setTypeface(cyleniaTypeface.bold());
        mCheckType.setTypeface(cyleniaTypeface.roman());
        mTime.setTypeface(cyleniaTypeface.roman());
        mDurationText.setTypeface(cyleniaTypeface.roman());
        mDurationValue.setTypeface(cyleniaTypeface.bold());
    }
}
