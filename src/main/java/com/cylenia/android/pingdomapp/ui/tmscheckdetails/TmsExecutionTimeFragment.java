/*
 * Shows response-time statistics for a check: best, worst and average values as text, and a line
 * chart of average response time over the result's time range. The view starts in the empty chart
 * state. Each result updates the three labels and then either gives the chart an adapter built
 * from the recipe performances and errors, or puts it back in the empty state. Performances become
 * PerformanceIntervals, which are grouped into a summary at hourly or daily resolution. The
 * interval caption can be set before or after the view is created.
 */
package com.cylenia.android.pingdomapp.ui.tmscheckdetails;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.model.PerformanceInterval;
import com.cylenia.android.pingdomapp.model.PerformanceIntervalsSummary;
import com.cylenia.android.pingdomapp.model.ResponseTimeSummary;
import com.cylenia.android.pingdomapp.model.TmsRecipePerformance;
import com.cylenia.android.pingdomapp.ui.CyleniaTextView;
import com.cylenia.android.pingdomapp.ui.chart2.CustomLineChart;
import com.cylenia.android.pingdomapp.ui.chart2.adapter.ResponseTimeSummaryAdapter;
import com.cylenia.android.pingdomapp.utility.TimeUtils;
import com.cylenia.android.prime.R;

import java.util.ArrayList;
import java.util.List;

public class TmsExecutionTimeFragment extends Fragment implements OnTmsCheckDetailsResultListener {
    private static final String TAG = TmsExecutionTimeFragment.class.getSimpleName();
    public static TmsExecutionTimeFragment create() {
        return new TmsExecutionTimeFragment();
    }

    private CyleniaTextView bestTextView;
    private CyleniaTextView worstTextView;
    private CyleniaTextView averageTextView;
    private CustomLineChart chartView;
    private TextView emptyTextView;
    private CyleniaTextView intervalTextView;
    private String intervalText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.tms_check_execution_time_fragment, container, false);
        chartView = (CustomLineChart) v.findViewById(R.id.chart_view);
        emptyTextView = (TextView) v.findViewById(R.id.empty_text);
        bestTextView = (CyleniaTextView) v.findViewById(R.id.tms_check_detail_best_label);
        worstTextView = (CyleniaTextView) v.findViewById(R.id.tms_check_detail_worst_label);
        averageTextView = (CyleniaTextView) v.findViewById(R.id.tms_check_detail_average_label);
        intervalTextView = (CyleniaTextView) v.findViewById(R.id.tms_check_detail_graph_header_interval);
        // The chart starts empty, with its message shown, until a result with enough points
        // arrives.
        chartView.enableEmptyState();
        emptyTextView.setVisibility(View.VISIBLE);

        // A caption set before the view existed was only stored, so it is applied here.
        if(intervalText!=null){
            intervalTextView.setText(intervalText);
        }

        return v;
    }

    @Override
    public void onTmsCheckDetailsResult(TmsCheckDetailsLoaderResult result) {
        bestTextView.setText(getString(R.string.check_details_ms, result.getMinResponseTimeInMillis()));
        worstTextView.setText(getString(R.string.check_details_ms, result.getMaxResponseTimeInMillis()));
        averageTextView.setText(getString(R.string.check_details_ms, result.getAvgResponseTimeInMillis()));
        // The chart is filled only when there are two or more performances. With zero or one, it
        // is put back in the empty state and its message is shown again, which also covers an
        // earlier result having filled it.
        if(result.getTmsRecipePerformances().size() > 1) {
            ResponseTimeSummary rts = responseTimeSummary(result.getTmsRecipePerformances(),result.getFromUnixTimestamp(), result.getToUnixTimestamp());
            chartView.setDataAdapter(new ResponseTimeSummaryAdapter(rts, result.getTmsErrors()));
            emptyTextView.setVisibility(View.GONE);
        } else {
            chartView.enableEmptyState();
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }

    private ResponseTimeSummary responseTimeSummary(List<TmsRecipePerformance> recipePerformances, long fromTimeStamp, long toTimeStamp){
        List<PerformanceInterval> intervals = intervalsFromTmsRecipePerformances(recipePerformances);
        PerformanceIntervalsSummary.Resolution resolution = PerformanceIntervalsSummary.Resolution.Day;
        // Ranges shorter than seven times SECONDS_IN_DAY use hourly buckets and the rest use daily
        // ones. A 3-day range gives Hour, while exactly 7 days gives Day because the comparison is
        // strict.
        if (toTimeStamp -fromTimeStamp< 7L*TimeUtils.SECONDS_IN_DAY) {
            resolution = PerformanceIntervalsSummary.Resolution.Hour;
        }
        PerformanceIntervalsSummary intervalsSummary = new PerformanceIntervalsSummary(resolution,intervals,(int)fromTimeStamp,(int)toTimeStamp);

        return new ResponseTimeSummary(intervalsSummary);
    }

    private List<PerformanceInterval> intervalsFromTmsRecipePerformances(List<TmsRecipePerformance> recipePerformances){
        List<PerformanceInterval> intervals = new ArrayList<>();
        PerformanceInterval pi;
        for (TmsRecipePerformance p:recipePerformances) {
            // Each performance maps to one interval that carries only its start time and average
            // response time, both narrowed to int.
            pi = new PerformanceInterval.Builder().startTime((int) p.getStartUnixTimestamp()).avgResponseTime((int)p.getAvgResponseTimeInMillis()).build();
            intervals.add(pi);
        }
        return intervals;
    }

    /**
     * Stores the caption and shows it at once if the view already exists; otherwise onCreateView
     * applies it later.
     */
    public void setIntervalText(String intervalText) {
        this.intervalText = intervalText;
        if(intervalTextView!=null){
            intervalTextView.setText(this.intervalText);
        }
    }
}
