/*
 * Inflates the marker layout into this view and gives its inner layout a MarkerViewBackground.
 * Callers set the date and value texts and report where the touched point lies.
 * updateTrianglePointerPosition turns the marker's x within its parent into an x offset inside the
 * marker, and the background then redraws its triangle there. setAlpha fades the frame, the inner
 * layout and both texts together.
 */
package com.cylenia.android.pingdomapp.ui.chart2;

import android.content.Context;
import android.support.annotation.FloatRange;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.utility.ViewUtil;
import com.cylenia.android.prime.R;

/**
 * Display check details value and timestamp via a callout bubble once a graph point is touched.
 */
public class GraphMarkerView extends FrameLayout {
    private static final String TAG = GraphMarkerView.class.getSimpleName();
    private TextView dateTextView;
    private TextView valueTextView;
    private ViewGroup layout;
    private MarkerViewBackground background;

    public GraphMarkerView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Attaching the inflated views to this view is what lets the findViewById calls below find
        // them.
        LayoutInflater.from(getContext()).inflate(R.layout.check_details_graph_marker, this, true);
        dateTextView = (TextView) findViewById(R.id.check_details_graph_marker_date);
        valueTextView = (TextView) findViewById(R.id.check_details_graph_marker_value);
        layout = (ViewGroup) findViewById(R.id.check_details_graph_marker_layout);
        background = new MarkerViewBackground(getContext());
        ViewUtil.compatSetBackgroundDrawable(layout, background);
    }

    void updateTrianglePointerPosition(int parentWidth, int markerPositionX) {
        background.setPointerPosition(calculateTrianglePointerX(parentWidth, markerPositionX));
    }

    private float calculateTrianglePointerX(int parentWidth, int markerPositionX) {
        int markerWidth = getWidth();
        // Example with markerWidth 100 and parentWidth 400: x 30 gives a start of -20 and takes
        // the left-edge branch, returning 30. x 380 reaches 430, which is at least 400, so the
        // right edge returns 80. x 200 returns the middle, 50.
        int potentialStartPositionX = markerPositionX - markerWidth / 2;

        // Left edge:
        if (potentialStartPositionX <= 0) {
            return Math.abs(markerPositionX);

            // Right edge:
        } else if (markerPositionX + markerWidth / 2 >= parentWidth) {
            return Math.abs(markerPositionX + markerWidth - parentWidth);
        }

        // Regular middle marker:
        return markerWidth / 2f;
    }

    public void setDateText(String dateText) {
        dateTextView.setText(dateText);
    }

    public void setValueText(String valueText) {
        valueTextView.setText(valueText);
    }

    @Override
    public void setAlpha(@FloatRange(from = 0.0, to = 1.0) float alpha) {
        super.setAlpha(alpha);
        layout.setAlpha(alpha);
        dateTextView.setAlpha(alpha);
        valueTextView.setAlpha(alpha);
    }
}
