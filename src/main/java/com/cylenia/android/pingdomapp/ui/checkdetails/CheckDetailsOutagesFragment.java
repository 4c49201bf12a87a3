/*
 * Shows a check's outages as a list under a count header, or a no-data view when there are none,
 * and opens a detail screen for tapped outages. update stores the outages and check before
 * touching any view, so data passed before attachment are drawn later when onCreateView calls
 * update. Because the instance is retained, those fields survive a configuration change and refill
 * the recreated view.
 */
package com.cylenia.android.pingdomapp.ui.checkdetails;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cylenia.android.pingdomapp.model.Check;
import com.cylenia.android.pingdomapp.model.Outage;
import com.cylenia.android.pingdomapp.ui.CyleniaTextView;
import com.cylenia.android.pingdomapp.ui.activity.BaseTrackingFragment;
import com.cylenia.android.pingdomapp.ui.outagetimeline.HTTPIssueDetailsActivity;
import com.cylenia.android.prime.R;

import java.util.List;

public class CheckDetailsOutagesFragment extends BaseTrackingFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = CheckDetailsOutagesFragment.class.getSimpleName();

    private ListView outagesListView;
    private View noDataView;
    private CyleniaTextView headerTextView;

    private List<Outage> outages;
    private Check check;

    public CheckDetailsOutagesFragment() {
        super();
        // Retention keeps outages and check across configuration changes; without it the recreated
        // view would start from null data and show the empty state.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.check_details_outages_fragment, container, false);

        outagesListView = (ListView) view.findViewById(R.id.outages_list);
        noDataView = view.findViewById(R.id.outages_no_data);

        headerTextView = (CyleniaTextView) view.findViewById(R.id.check_detail_fragment_total_issues_header_label);
        // Re-applies whatever update last stored; with null outages this shows the zero header and
        // the no-data view.
        update(outages, check);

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

    @Override
    public void onResume() {

        if (isFragmentVisible()) {
            // Runs before super.onResume, and setUserVisibleHint also calls onResume directly, so
            // the event can be sent again each time the page becomes visible while resumed.
            sendEvent("outage", "current-selected-page", getString(R.string.check_details_outages));
        }

        super.onResume();

    }

    public void update(List<Outage> outages, Check check) {
        this.outages = outages;
        this.check = check;
        if (!isAdded()) {
            // The fragment is not attached to an activity.
            return;
        }

        if (this.outages != null && this.outages.size() > 0) {
            headerTextView.setText(formatHeaderText(this.outages.size()));
            noDataView.setVisibility(View.GONE);
            outagesListView.setVisibility(View.VISIBLE);
            // A new adapter is built on each update, so the list reflects the latest outages and
            // check instead of the old adapter's data.
            CheckDetailsOutagesListAdapter outagesListAdapter = new CheckDetailsOutagesListAdapter(getActivity(), R.layout.check_details_outages_cell, outages, check);
            outagesListView.setAdapter(outagesListAdapter);
            outagesListView.setOnItemClickListener(this);
        } else {
            headerTextView.setText(formatHeaderText(0));
            noDataView.setVisibility(View.VISIBLE);
            outagesListView.setVisibility(View.GONE);
        }
    }

    /**
     * Zero has its own string; otherwise the count fills the formatted string, e.g. 3 outages
     * gives check_details_issues_with_count formatted with 3.
     */
    private String formatHeaderText(int errorCount) {
        String result;
        if (errorCount == 0) {
            result = getResources().getString(R.string.check_details_issues_zero);
        } else {
            result = getResources().getString(R.string.check_details_issues_with_count, errorCount);
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row object comes from the adapter built in update, so it is one of the stored
        // outages.
        Outage outage = (Outage) parent.getItemAtPosition(position);

        // Outages without a start time or analysis ID can't be shown with the internal detail view.
        if (outage.hasTimeFrom() && outage.hasAnalysisId()) {
            HTTPIssueDetailsActivity.startActivity(getActivity(), outage);
        }
    }
}
