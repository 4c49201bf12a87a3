/*
 * Adapts a list of interval labels for a spinner. The closed spinner shows the base adapter's own
 * row in the roman typeface. The dropdown inflates a custom row whose background depends on its
 * place in the list, and shows a check mark only at the stored selected position, which
 * setSelectedItem updates.
 */
package com.cylenia.android.pingdomapp.ui.checkdetails;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.utility.CyleniaTypeface;
import com.cylenia.android.prime.R;

import java.util.ArrayList;

public class TimeIntervalSelectorAdapter extends ArrayAdapter<String> {

    private Context mContext;
    private ArrayList<String> mIntervalOptions;

    /**
     * Index of the dropdown row that shows a check mark; each dropdown position is compared
     * against it.
     */
    private int mSelectedPosition;

    public TimeIntervalSelectorAdapter(Context context, int textViewResourceId, ArrayList<String> values) {
        super(context, textViewResourceId, values);
        mContext = context;
        mIntervalOptions = values;

        // Until setSelectedItem is called, only the row at this index is marked.
        mSelectedPosition = CheckDetailsActivity.TIME_INTERVAL_30_DAYS_POSITION;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on the base adapter's row being a TextView, as given by the resource id
        // passed to the constructor.
        TextView v = (TextView) super.getView(position, convertView, parent);

        Typeface typeface = CyleniaTypeface.getInstance(mContext).roman();
        v.setTypeface(typeface);

        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Get the current item
        View v = convertView;

		/* If there is not recycled view, create the view */
        if (v == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing parent with attachToRoot false sizes the row against the parent without
            // attaching it, since the list adds the row itself.
            v = mInflater.inflate(R.layout.time_interval_spinner_dropdown_item, parent, false);
        }

        View backgroundView = v.findViewById(R.id.background);
        TextView optionLabel = (TextView) v.findViewById(R.id.option_label);
        ImageView checkMark = (ImageView) v.findViewById(R.id.option_mark);

        String item = mIntervalOptions.get(position);

		/* Update the texts */
        optionLabel.setText(item);
        Typeface typeface = CyleniaTypeface.getInstance(mContext).roman();
        optionLabel.setTypeface(typeface);

        // Set the background based on the state
        if (position == 0) {
            // The position 0 check comes first, so a single-option list gets the top cell; with
            // three options, rows 0, 1 and 2 get the top, middle and bottom cells.
            backgroundView.setBackgroundResource(R.drawable.level2_list_top_cell);
        } else if (position == mIntervalOptions.size() - 1) {
            backgroundView.setBackgroundResource(R.drawable.level2_list_bottom_cell);
        } else {
            backgroundView.setBackgroundResource(R.drawable.level2_list_middle_cell);
        }

        // Visibility is set in both branches because recycled rows may still carry a check mark
        // from a previous position.
        if (position != mSelectedPosition) {
            checkMark.setVisibility(View.INVISIBLE);
        } else {
            checkMark.setVisibility(View.VISIBLE);
        }

        return v;
    }

    /**
     * notifyDataSetChanged makes the adapter rebuild its rows, so the check mark moves to the new
     * position.
     */
    public void setSelectedItem(int position) {
        // Set the selected position
        mSelectedPosition = position;
        // Notify the data set that the data has changed
        notifyDataSetChanged();
    }
}
