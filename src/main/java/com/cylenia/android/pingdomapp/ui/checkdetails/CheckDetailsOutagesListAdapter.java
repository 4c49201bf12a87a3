package com.cylenia.android.pingdomapp.ui.checkdetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cylenia.android.pingdomapp.model.Check;
import com.cylenia.android.pingdomapp.model.Outage;
import com.cylenia.android.prime.R;

import java.util.List;

public class CheckDetailsOutagesListAdapter extends ArrayAdapter<Outage> {

    private Context mContext;
    private List<Outage> mOutages;
    private Check mCheck;

    public CheckDetailsOutagesListAdapter(Context context, int textViewResourceId, List<Outage> values, Check check) {
        super(context, textViewResourceId, values);
        mContext = context;
        mOutages = values;
        mCheck = check;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
		
		/* If there is not recycled view, create the view */
        if (v == null) {
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = mInflater.inflate(R.layout.check_details_outages_cell, null);
        }

        // Get the outage of this row
        Outage outage = mOutages.get(position);

        if (outage != null) {
            // Set up the cell
            CheckDetailsOutageCell outageCell = CheckDetailsOutageCell.newInstance(outage);
            outageCell.setView(mContext, v, null);

            //Assume outage is ongoing when it is the top in list and the check is down.
            if (position == 0 && mCheck.getStatus().equalsIgnoreCase(String.valueOf(Check.CheckStatus.STATUS_DOWN))) {
                outageCell.setOngoing(mContext, true);
            } else {
                //Set the outage status.
                outageCell.setOngoing(mContext, false);
            }
        }
        return v;
    }
}
