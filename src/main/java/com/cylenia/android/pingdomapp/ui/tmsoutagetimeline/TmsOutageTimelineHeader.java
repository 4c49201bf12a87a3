/*
 * A header view for an outage timeline. The constructor inflates the layout into this FrameLayout
 * and keeps the four text views it finds there. Setters then write the recipe name, duration,
 * start time and location into those views, so they rely on the constructor's lookups.
 */
package com.cylenia.android.pingdomapp.ui.tmsoutagetimeline;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.utility.TimeUtils;
import com.cylenia.android.prime.R;

public class TmsOutageTimelineHeader extends FrameLayout {

    private TextView mRecipeNameTextView;
    private TextView mOutageTotalDurationTextView;
    private TextView mOutageStartTimeTextView;
    private TextView mOutageLocationTextView;

    public TmsOutageTimelineHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Because this is passed as the root, the layout's children are attached here, which lets
        // the findViewById calls below find them.
        inflate(context, R.layout.tms_outage_timeline_header, this);

        mRecipeNameTextView = (TextView)findViewById(R.id.tms_recipe_name);
        mOutageTotalDurationTextView = (TextView)findViewById(R.id.total_duration);
        mOutageStartTimeTextView = (TextView)findViewById(R.id.outage_start_time);
        mOutageLocationTextView = (TextView)findViewById(R.id.outage_location);
    }
    
    public void setRecipeName(String name) {
        mRecipeNameTextView.setText(name);
    }
    
    public void setOutageDurationInMillis(long duration) {
        // The raw value is shown with a ms suffix and no unit conversion, for example 1500 becomes
        // "1500 ms".
        mOutageTotalDurationTextView.setText( duration + " ms" );
    }
    
    public void setOutageStartUnixTimestamp(long timestamp) {
        // TimeUtils formats the timestamp in the default time zone and receives the context.
        mOutageStartTimeTextView.setText(TimeUtils.dateAndTimeFormatInFullTimeStyleWithDefaultTimeZone(getContext(), timestamp));
    }
    
    public void setLocation(String location) {
        // The location is the format argument of a string resource.
        mOutageLocationTextView.setText( getContext().getResources().getString( R.string.tms_outage_header_from_location, location) );
    }
}
