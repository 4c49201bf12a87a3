/*
 * Builds and fills one row of the error list. The constructor inflates the row layout into this
 * FrameLayout, looks up its text views and sets their typefaces once. The setters then write one
 * error's description, start time and duration into those views. The adapter creates or reuses a
 * cell for each position and calls the setters on every bind, so each setter must overwrite
 * whatever an earlier error left in a reused cell.
 */
package com.cylenia.android.pingdomapp.ui.tmscheckdetails;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.cylenia.android.pingdomapp.ui.CyleniaTextView;
import com.cylenia.android.pingdomapp.utility.CyleniaTypeface;
import com.cylenia.android.prime.R;

public class TmsErrorCell extends FrameLayout {

    /* Creates a new cell or converts an existing one if convertView is not null */
    public static TmsErrorCell newOrConvertedCell(Context context, View convertView) {
        return convertView == null ? new TmsErrorCell(context) : (TmsErrorCell) convertView;
    }

    private CyleniaTextView mDuration;
    private CyleniaTextView mDescription;
    private CyleniaTextView mDurationLabel;
    private CyleniaTextView mStartTime;
    private View mDurationBackground;
    private View mContent;

    public TmsErrorCell(Context context) {
        super(context);
        // AbsListView parameters are used because the cell is placed as a ListView row: full
        // width, with height taken from its content.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        inflate(context, R.layout.tms_check_error_list_cell, this);
        findAllViewsById();
    }

    private void findAllViewsById() {
        mContent = findViewById(R.id.content);
        mDescription = (CyleniaTextView) findViewById(R.id.error_description);
        mStartTime = (CyleniaTextView) findViewById(R.id.error_time);
        mDurationLabel = (CyleniaTextView) findViewById(R.id.error_duration_text);
        mDuration = (CyleniaTextView) findViewById(R.id.error_duration_value);
        mDurationBackground = findViewById(R.id.error_duration_background);

        // The description is bold, while the duration, its label and the start time use the roman
        // face; each typeface is set once here, not on every bind.
        mDescription.setTypeface(CyleniaTypeface.getInstance(getContext()).bold());
        mDuration.setTypeface(CyleniaTypeface.getInstance(getContext()).roman());
        mDurationLabel.setTypeface(CyleniaTypeface.getInstance(getContext()).roman());
        mStartTime.setTypeface(CyleniaTypeface.getInstance(getContext()).roman());

    }

    public void setCellStyle(int errorOrdinal, int errorsCount) {
    }

    public void setErrorDescription(String errorDescription) {
        mDescription.setText(errorDescription);
    }

    public void setStartTime(String startTime) {
        mStartTime.setText(startTime);
    }

    public void setDuration(String durationValue) {
        mDuration.setText(durationValue);
    }

    public void setCurrentlyDown(boolean isCurrentlyDown) {
    }

    public void setOngoing(boolean ongoing) {
        // Both branches set a colour so that a recycled cell which was red does not stay red for
        // an error that is not ongoing.
        if (ongoing) {
            mDescription.setTextColor(getResources().getColor(R.color.cylenia_red));
        } else {
            mDescription.setTextColor(getResources().getColor(R.color.white));
        }
    }
}
