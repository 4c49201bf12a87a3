/*
 * Header for the error list showing the time range, the number of errors and the total error time.
 * The constructor inflates the layout and labels two boxes once; after that the setters only
 * change the values.
 */
package com.cylenia.android.pingdomapp.ui.tmscheckdetails;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.utility.TimeUtils;
import com.cylenia.android.prime.R;

public class TmsErrorListHeader extends FrameLayout {
    private TextView mTimeRangeTextView;
    private TextView mNumberOfErrorsTextView;
    private TextView mTotalErrorTimeTextView;

    public TmsErrorListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.tms_check_error_list_header, this);
        findAllViewsByIdAndInitLabels();
    }

    private void findAllViewsByIdAndInitLabels() {
        mTimeRangeTextView = (TextView) findViewById(R.id.time_range);
        View v;
        // Both boxes reuse the ids label and value, so each lookup starts from its own box rather
        // than from the header, which would find only the first match.
        v = findViewById(R.id.layout_number_of_errors);
        v.setBackgroundResource(R.drawable.sh_rect_level_2_bottom_left);
        ((TextView) v.findViewById(R.id.label)).setText(R.string.number_of_errors);
        mNumberOfErrorsTextView = (TextView) v.findViewById(R.id.value);
        v = findViewById(R.id.layout_total_error_time);
        v.setBackgroundResource(R.drawable.sh_rect_level_2_bottom_right);
        ((TextView) v.findViewById(R.id.label)).setText(R.string.total_error_time);
        mTotalErrorTimeTextView = (TextView) v.findViewById(R.id.value);
    }

    public void setTimeRange(long startUnixTimestamp, long endUnixTimestamp) {

        // Both timestamps go to TimeUtils in one call, which formats them as a single range string
        // using the default style and time zone.
        mTimeRangeTextView.setText(TimeUtils.timeRangeFormatInDefaultStyleWithDefaultTimeZone(getContext(), startUnixTimestamp, endUnixTimestamp));
    }

    public void setNumberOfErrors(long numberOfErrors) {
        mNumberOfErrorsTextView.setText(String.valueOf(numberOfErrors));
    }

    public void setTotalErrorTimeInSeconds(long totalErrorTimeInSeconds) {
        // The total is in seconds and is formatted by TimeUtils.formatDuration, the same formatter
        // the list rows use for each error's duration.
        mTotalErrorTimeTextView.setText(TimeUtils.formatDuration(totalErrorTimeInSeconds));
    }
}
