/*
 * Renders CommandStatus entries as numbered timeline rows in a ListView and styles the final row
 * red with its border hidden. The adapter keeps the caller's list reference, so the owner changes
 * that list in place and then calls notifyDataSetChanged. getView reuses recycled row views, so
 * every style it changes for the last row must be reset on the other rows.
 */
package com.cylenia.android.pingdomapp.ui.tmsoutagetimeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.ui.CyleniaTextView;
import com.cylenia.android.prime.R;

import java.util.ArrayList;
import java.util.List;

public class CommandStatusesAdapter extends BaseAdapter {

	private Context mContext;
	private List<CommandStatus> mCommandStatuses;

	/**
	 * A null list is replaced by an empty one, so getCount returns 0 and never dereferences null.
	 */
	public CommandStatusesAdapter(Context context, List<CommandStatus> commandStatuses) {
		mContext = context;
		setCommandStatuses ( commandStatuses );

		if (getCommandStatuses() == null) {
			setCommandStatuses( new ArrayList<>() );
		}
	}

	@Override
	public int getCount() {
		
        return getCommandStatuses().size();
	}

	@Override
	public Object getItem(int position) {
        
        return getCommandStatuses().get(position);
	}

	@Override
	public long getItemId(int position) {
        
        // Ids are just positions, which is why hasStableIds reports false.
        return position;
	}

	@Override
    public boolean hasStableIds() {
        return false;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with attachToRoot false lets the ListView attach the row itself while
			// still using the parent's layout params.
			convertView = inflater.inflate(R.layout.tms_outage_timeline_cell, parent, false);
		}

		CommandStatus cs = getCommandStatuses().get(position);

		setConnectorVisibility(convertView, position);
		
		setStepAndStartTime(convertView, position, cs.getStartTimeInMillis());

        TextView commandNameTextView = (TextView)convertView.findViewById(R.id.recipe_command_name);
        commandNameTextView.setText(cs.getName());

		// With 3 items only position 2 matches, so only the final step gets the red style.
		if (position == getCommandStatuses().size() - 1) {
			// Last element, make it red
			convertView.findViewById(R.id.recipe_step_number_and_start_time).setBackgroundResource(R.drawable.sh_red_rounded_rect44);
			commandNameTextView.setTextColor(mContext.getResources().getColor(R.color.cylenia_red));
			convertView.findViewById(R.id.border).setVisibility(View.INVISIBLE);
		} else {
			// A recycled last row: back to the plain style (the step number keeps the default text colour)
			CyleniaTextView stepNumberTextView = (CyleniaTextView) convertView.findViewById(R.id.recipe_step_number_and_start_time);
			// Resource id 0 removes any red background left on a recycled view that was once the
			// last row.
			stepNumberTextView.setBackgroundResource(0);
			// Copies the step label's colour list onto the command name, undoing the red text set
			// for the last row.
			commandNameTextView.setTextColor(stepNumberTextView.getTextColors());
			convertView.findViewById(R.id.border).setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	private void setConnectorVisibility(View convertView, int position) {
	}
	
	private void setStepAndStartTime(View convertView, int position, long startTimeInMillis) {
	
		// Positions are zero-based, so position 0 shows step "1".
		String stepNumber = String.valueOf(position + 1);
		((TextView) convertView.findViewById(R.id.recipe_step_number_and_start_time)).setText(stepNumber);
	}

	public List<CommandStatus> getCommandStatuses() {
		return mCommandStatuses;
	}

	/**
	 * Stores the reference rather than a copy, so later changes to the caller's list appear after
	 * notifyDataSetChanged.
	 */
	public void setCommandStatuses(List<CommandStatus> commandStatuses) {
        mCommandStatuses = commandStatuses;
    }
}
