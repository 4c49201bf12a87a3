/*
 * Shows the errors of a check result as a list with a summary header, or a no-data view when there
 * are none. onCreate makes the backing list and adapter, and onCreateView binds them to the
 * inflated views. Each result delivered through onTmsCheckDetailsResult refills the same list in
 * place and updates the header, so results must arrive after the view exists. A tapped row's error
 * is passed to the hosting activity.
 */
package com.cylenia.android.pingdomapp.ui.tmscheckdetails;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylenia.android.prime.R;

import java.util.ArrayList;
import java.util.List;

public class TmsErrorListFragment extends Fragment implements OnTmsCheckDetailsResultListener, AdapterView.OnItemClickListener {
    public static TmsErrorListFragment create() {
        return new TmsErrorListFragment();
    }

    private List<TmsError> errors;
    private TmsErrorListAdapter errorsAdapter;

    private ListView errorListView;
    private TextView headerTextView;
    private TmsErrorListHeader errorHeader;
    private View noDataView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        errors = new ArrayList<>();
        errorsAdapter = new TmsErrorListAdapter(getActivity(), errors);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.tms_check_error_list_fragment, container, false);
        noDataView = v.findViewById(R.id.no_data);
        errorHeader = (TmsErrorListHeader) v.findViewById(R.id.error_list_header);
        headerTextView = (TextView) v.findViewById(R.id.check_detail_fragment_total_issues_header_label);
        errorListView = (ListView) v.findViewById(R.id.error_list);
        errorListView.setOnItemClickListener(this);
        errorListView.setAdapter(errorsAdapter);
        return v;
    }

    @Override
    public void onTmsCheckDetailsResult(TmsCheckDetailsLoaderResult result) {
        // The adapter keeps a reference to this list, so it is cleared and refilled rather than
        // replaced.
        errors.clear();
        errors.addAll(result.getTmsErrors());
        errorsAdapter.notifyDataSetChanged();
        errorsAdapter.setCheckStatus(result.getRecipe().getStatus());
        // An empty result hides the list and shows the no-data view. Any other count does the
        // reverse, so a later non-empty result brings the list back.
        if (errors.size() == 0) {
            errorListView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            errorListView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
        headerTextView.setText(formatHeaderText(result.getTmsErrors().size()));
        errorHeader.setNumberOfErrors(errors.size());
        errorHeader.setTotalErrorTimeInSeconds(result.getTotalErrorsDurationInSeconds());
        errorHeader.setTimeRange(result.getFromUnixTimestamp(), result.getToUnixTimestamp());
    }

    /**
     * Picks the zero-issues string for 0; otherwise it formats the count into the counted string,
     * e.g. 3 fills that string with 3.
     */
    private String formatHeaderText(int errorsCount){
        String errorValue;
        if(errorsCount==0){
            errorValue=getResources().getString(R.string.check_details_issues_zero);
        }else{
          errorValue = getResources().getString(R.string.check_details_issues_with_count,errorsCount);
        }
        return errorValue;
    }

    /**
     * The host must be a TmsCheckDetailsActivity. The position indexes errors directly because no
     * header rows are added to the list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((TmsCheckDetailsActivity) getActivity()).onTmsErrorClick(errors.get(position));
    }
}
