/*
 * Shows response-time statistics for an interval: a header with time range and best, worst and
 * average values, matching text labels, and a line chart. The fragment is retained, and update
 * stores the summary before checking attachment, so data delivered early or before a configuration
 * change is drawn when onCreateView later calls update. onCreateView first puts the chart into its
 * empty state and lets update replace it when there is enough data. The interval caption follows
 * the same store-then-apply pattern through setIntervalText.
 */
package com.cylenia.android.pingdomapp.ui.checkdetails;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.model.PerformanceIntervalsSummary;
import com.cylenia.android.pingdomapp.ui.CyleniaTextView;
import com.cylenia.android.pingdomapp.ui.activity.BaseTrackingFragment;
import com.cylenia.android.pingdomapp.ui.chart2.CustomLineChart;
import com.cylenia.android.pingdomapp.ui.chart2.adapter.PerformanceIntervalsSummaryAdapter;
import com.cylenia.android.pingdomapp.ui.tmscheckdetails.TmsExecutionTimeHeader;
import com.cylenia.android.prime.R;

public class CheckDetailsResponseTimeFragment extends BaseTrackingFragment {
	public static final String TAG = CheckDetailsResponseTimeFragment.class.getSimpleName();

    private String intervalText;
    private PerformanceIntervalsSummary intervalsSummary;
    private TmsExecutionTimeHeader responseTimeHeader;
    private CustomLineChart chartView;
    private TextView emptyTextView;
    private TextView intervalTextView;

    private CyleniaTextView bestLabel;
    private CyleniaTextView worstLabel;
    private CyleniaTextView averageLabel;


    public CheckDetailsResponseTimeFragment() {
		super();
		// Retention keeps intervalsSummary and intervalText so a recreated view can be refilled
		// from them.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.check_details_response_time_fragment, container, false);
		
		responseTimeHeader = (TmsExecutionTimeHeader) view.findViewById(R.id.response_header);
        chartView = (CustomLineChart) view.findViewById(R.id.chart_view);
        emptyTextView = (TextView) view.findViewById(R.id.empty_text);
        intervalTextView = (TextView) view.findViewById(R.id.check_details_graph_header_interval);

        bestLabel = (CyleniaTextView) view.findViewById(R.id.check_detail_fragment_best_label);
        worstLabel = (CyleniaTextView) view.findViewById(R.id.check_detail_fragment_worst_label);
        averageLabel = (CyleniaTextView) view.findViewById(R.id.check_detail_fragment_average_label);

        // A caption set before the view existed was only stored; apply it now to the freshly
        // inflated TextView.
        if (intervalText != null)
            setIntervalText(intervalText);

        // Default to empty state until we receive actual response times.
        chartView.enableEmptyState();
        emptyTextView.setVisibility(View.VISIBLE);

        // With a null or empty summary this leaves the empty state just set; otherwise it fills
        // the header, the labels and possibly the chart.
        update(intervalsSummary);
        return view;
	}

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // If already resumed, make sure to run the logic in onResume as it won't otherwise be run upon visibility.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    public void update(PerformanceIntervalsSummary responseTimeSummary) {
        this.intervalsSummary = responseTimeSummary;

        if (!isAdded()) {
            // The fragment is not attached to an activity.
            return;
        }

        if (hasSufficientData(responseTimeSummary)) {
            // The statistics need only one interval, so they are shown even when the chart stays
            // empty.
            responseTimeHeader.setTimeRange(responseTimeSummary.getMinStartTimestamp(), responseTimeSummary.getMaxStartTimestamp());
            responseTimeHeader.setBestResponseTimeInMillis(responseTimeSummary.getMinAvgResponseTimeInMillis());
            responseTimeHeader.setWorstResponseTimeInMillis(responseTimeSummary.getMaxAvgResponseTimeInMillis());
            responseTimeHeader.setAvgResponseTimeInMillis(responseTimeSummary.getOverallAvgResponseTimeInMillis());

            // Each label formats its millisecond value through check_details_ms, e.g. a best
            // average of 120 is passed as 120.
            bestLabel.setText(getString(R.string.check_details_ms, responseTimeSummary.getMinAvgResponseTimeInMillis()));
            worstLabel.setText(getString(R.string.check_details_ms, responseTimeSummary.getMaxAvgResponseTimeInMillis()));
            averageLabel.setText(getString(R.string.check_details_ms, responseTimeSummary.getOverallAvgResponseTimeInMillis()));

            // Example: a summary with exactly one interval fills the header and labels but takes
            // the else branch, so the chart stays empty and the empty text stays visible.
            if (responseTimeSummary.getIntervals().size() > 1) {
                // Only update the chart if we have more than one data point.
                chartView.setDataAdapter(new PerformanceIntervalsSummaryAdapter(responseTimeSummary));
                emptyTextView.setVisibility(View.GONE);
            } else {
                chartView.enableEmptyState();
                emptyTextView.setVisibility(View.VISIBLE);
            }
        } else {
            chartView.enableEmptyState();
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasSufficientData(PerformanceIntervalsSummary summary) {
        // Short-circuiting returns false for a null summary or null interval list before size() is
        // reached.
        return summary != null && summary.getIntervals() != null && summary.getIntervals().size() > 0;
    }

    public void setIntervalText(String intervalText) {
        // Stored unconditionally so onCreateView can reapply it whenever the view is created
        // again.
        this.intervalText = intervalText;

        // Might not be visible yet
        if (intervalTextView != null) {
            intervalTextView.setText(intervalText);
        }
    }
}
