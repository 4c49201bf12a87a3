/*
 * Binds one Outage to a row of the outage list, showing its error type, its start time with
 * duration and a detail arrow. A cell is made with newInstance, which stores the outage. setView
 * then looks up the row's views and fills them. setOngoing recolors the error-type text through a
 * view found in setView, so it must come afterwards.
 */
package com.cylenia.android.pingdomapp.ui.checkdetails;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.model.Outage;
import com.cylenia.android.pingdomapp.utility.TimeUtils;
import com.cylenia.android.pingdomapp.utility.Utility;
import com.cylenia.android.prime.R;

public class CheckDetailsOutageCell {

	private Outage mOutage;

	private LinearLayout mBackground;
	private TextView mOutageErrorType;
	private View mOutageDurationContainer;

	private TextView mOutageDuration;
	private TextView mOutageDurationStatus;
	private TextView mOutageStartTime;
	private View mArrow;

	public static CheckDetailsOutageCell newInstance(Outage outage) {

		CheckDetailsOutageCell cell = new CheckDetailsOutageCell();
		cell.mOutage = outage;

		return cell;
	}

	public void setView(final Context context, View convertView, Utility.CellPosition cellBackgroundType) {

		// View lookup comes first because every setup step below writes through the fields it
		// fills.
		findViews(convertView);
		
		mOutageErrorType.setText(mOutage.getErrorType());

		setupOutageStartTimeAndDuration(context);

		setupArrow();

	}

	private void findViews(View convertView) {

		mBackground = (LinearLayout) convertView.findViewById(R.id.background);
		mOutageErrorType = (TextView) convertView.findViewById(R.id.error_type);
		mOutageDurationContainer = convertView.findViewById(R.id.outage_duration_background);
		mOutageDuration = (TextView) convertView.findViewById(R.id.outage_duration_value);
		mOutageDurationStatus = (TextView) convertView.findViewById(R.id.outage_duration_text);
		mOutageStartTime = (TextView) convertView.findViewById(R.id.outage_time);
		mArrow = convertView.findViewById(R.id.icon_arrow);
	}

	private void setupOutageStartTimeAndDuration(Context context) {

		// Without a start time and an analysis id, show it as a long outage.
		if (!mOutage.hasTimeFrom() && !mOutage.hasAnalysisId()) {
			mOutageStartTime.setText(R.string.long_outage);
			// INVISIBLE rather than GONE keeps the duration area's space, so the row keeps its
			// layout.
			mOutageDurationContainer.setVisibility(View.INVISIBLE);
			
		} else {
			// This branch runs when either a start time or an analysis id exists, so an outage
			// with only an analysis id still has getTimeFromInSeconds formatted here.
			mOutageStartTime.setText(TimeUtils.twitterFormat(context, mOutage.getTimeFromInSeconds()));

			mOutageDurationContainer.setVisibility(View.VISIBLE);

			// The duration label reads as ongoing or as lasted; the value below is set the same
			// way in both cases.
			if (mOutage.isOngoing()) {
				mOutageDurationStatus.setText(R.string.outages_ongoing);
			} else {
				mOutageDurationStatus.setText(R.string.outages_lasted);
			}
			// The formatted duration gets the literal text " duration" appended.
			mOutageDuration.setText(TimeUtils.formatDuration(mOutage.getDurationInSeconds()) + " duration");
		}
	}

	private void setupArrow() {

		// The arrow needs both a start time and an analysis id, which is stricter than the time
		// branch above: an outage with a start time but no analysis id shows its time with the
		// arrow hidden.
		if (mOutage.hasTimeFrom() && mOutage.hasAnalysisId()) {
			mArrow.setVisibility(View.VISIBLE);
		} else {
			mArrow.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Red marks an ongoing outage and white any other; mOutageErrorType is null until setView has
	 * run.
	 */
	public void setOngoing(Context context, boolean isOngoing) {

		if (isOngoing) {
			mOutageErrorType.setTextColor(context.getResources().getColor(R.color.cylenia_red));
		} else {
			mOutageErrorType.setTextColor(context.getResources().getColor(R.color.white));
		}
	}
}
