/*
 * Header showing a time range and the best, worst and average response times in milliseconds. The
 * constructor inflates the layout and labels three boxes once, after which the setters only
 * replace values.
 */
package com.cylenia.android.pingdomapp.ui.tmscheckdetails;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.utility.TimeUtils;
import com.cylenia.android.prime.R;

public class TmsExecutionTimeHeader extends FrameLayout {
    private TextView mTimeRangeTextView;
    private TextView mBestResponseTimeTextView;
    private TextView mWorstResponseTimeTextView;
    private TextView mAvgResponseTimeTextView;

    public TmsExecutionTimeHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.tms_check_execution_time_header, this);
        findAllViewsByIdAndInitLabels();
    }

    private void findAllViewsByIdAndInitLabels() {
        mTimeRangeTextView = (TextView) findViewById(R.id.time_range);
        View v;
        // Each box reuses the ids label and value, so lookups start from the box; searching the
        // whole header would return the first box's views every time.
        v = findViewById(R.id.layout_best_response);
        v.setBackgroundResource(R.drawable.sh_rect_level_2_bottom_left);
        ((TextView) v.findViewById(R.id.label)).setText(R.string.best_response_time_label);
        mBestResponseTimeTextView = (TextView) v.findViewById(R.id.value);
        v = findViewById(R.id.layout_worst_response);
        // The middle box uses a plain background colour, while the outer two get the bottom-left
        // and bottom-right shapes.
        v.setBackgroundResource(R.color.background_level_2_color);
        ((TextView) v.findViewById(R.id.label)).setText(R.string.worst_response_time_label);
        mWorstResponseTimeTextView = (TextView) v.findViewById(R.id.value);
        v = findViewById(R.id.layout_avg_response);
        v.setBackgroundResource(R.drawable.sh_rect_level_2_bottom_right);
        ((TextView) v.findViewById(R.id.label)).setText(R.string.average_response_time_label);
        mAvgResponseTimeTextView = (TextView) v.findViewById(R.id.value);
    }

    public void setTimeRange(long startUnixTimestamp, long endUnixTimestamp) {

        // Both ends are passed to TimeUtils together and shown as one range string in the default
        // time zone.
        mTimeRangeTextView.setText(TimeUtils.timeRangeFormatInDefaultStyleWithDefaultTimeZone(getContext(), startUnixTimestamp, endUnixTimestamp));
    }

    public void setBestResponseTimeInMillis(long bestResponseTime) {
        // Values are shown as the number followed by "ms", e.g. 250 becomes "250ms"; the worst and
        // average setters follow the same format.
        mBestResponseTimeTextView.setText(bestResponseTime + "ms");
    }

    public void setWorstResponseTimeInMillis(long worstResponseTime) {
        mWorstResponseTimeTextView.setText(worstResponseTime + "ms");
    }

    public void setAvgResponseTimeInMillis(long avgResponseTime) {
        mAvgResponseTimeTextView.setText(avgResponseTime + "ms");
    }

}
