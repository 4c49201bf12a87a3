/*
 * Supplies TmsErrorCell rows for a list of errors, binding each error's description, relative
 * start time and formatted duration. The list is held by reference, so the owner can change its
 * contents and then call notifyDataSetChanged. The check status, set from outside, decides whether
 * the first row is shown as ongoing.
 */
package com.cylenia.android.pingdomapp.ui.tmscheckdetails;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cylenia.android.pingdomapp.utility.TimeUtils;

import java.util.List;

public class TmsErrorListAdapter extends BaseAdapter {

    private String checkStatus;

    private Context mContext;
    private final List<TmsError> mTmsErrors;

    public TmsErrorListAdapter(Context context, List<TmsError> errors) {
        mContext = context;
        mTmsErrors = errors;

        // The fields are assigned first and then checked; a null context or list fails here with
        // IllegalArgumentException rather than later in getView.
        if (mContext == null) {
            throw new IllegalArgumentException("context parameter must not be null");
        }

        if (mTmsErrors == null) {
            throw new IllegalArgumentException("errors parameter must not be null");
        }
    }

    @Override
    public int getCount() {
        return mTmsErrors.size();
    }

    @Override
    public Object getItem(int position) {
        return mTmsErrors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so the same id can belong to a different error after a refill,
        // and hasStableIds reports false to match.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        TmsError error = mTmsErrors.get(position);
        TmsErrorCell cell = TmsErrorCell.newOrConvertedCell(mContext, convertView);
        cell.setCellStyle(position, mTmsErrors.size());
        cell.setErrorDescription(error.getDescription());
        cell.setStartTime(TimeUtils.twitterFormat(mContext, error.getStartUnixTimestamp()));
        cell.setCurrentlyDown(error.isCurrentlyDown());
        // The formatted duration gets the word " duration" appended, e.g. a formatted value
        // followed by " duration" on the row.
        cell.setDuration(TimeUtils.formatDuration(error.getDurationInSeconds())+" duration");
        // Only row 0 can be flagged, and only when the status matches FAILING ignoring case, such
        // as "failing". The status must be set before rows are drawn, because it is dereferenced
        // here.
        if(position==0 && getCheckStatus().equalsIgnoreCase("FAILING")){
            cell.setOngoing(true);
        }else{
            cell.setOngoing(false);
        }
        return cell;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }
}
