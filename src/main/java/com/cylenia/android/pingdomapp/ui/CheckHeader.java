/*
 * Compound header view that inflates the check_header layout into itself and shows a check's
 * status icon, name and type. Callers fill each part after construction through the three setters,
 * and setStatus maps the status to one of three mipmap backgrounds.
 */
package com.cylenia.android.pingdomapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cylenia.android.prime.R;

/**
 * Custom icon/title header for check pages
 */
public class CheckHeader extends FrameLayout {

    private static final String TAG = CheckHeader.class.getSimpleName();

    private View mStatusView;
    private CyleniaTextView mNameView;
    private CyleniaTextView mTypeView;

    /**
     * This two-argument constructor is the one Android calls when the view is inflated from XML.
     */
    public CheckHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate frame layout
        inflater.inflate(R.layout.check_header, this, true);

        // Get references to view elements
        mStatusView = findViewById(R.id.check_status_icon);
        // The cast requires check_name in the layout to be a CyleniaTextView; any other view type
        // throws ClassCastException here.
        mNameView = (CyleniaTextView) findViewById(R.id.check_name);
        mTypeView = (CyleniaTextView) findViewById(R.id.check_type);
    }

    public void setStatus(CheckHeaderStatus status) {
        // A null status throws NullPointerException at the switch.
        switch (status) {
            case UP:
                mStatusView.setBackgroundResource(R.mipmap.icon_check_up);
                break;
            case DOWN:
                mStatusView.setBackgroundResource(R.mipmap.icon_check_down);
                break;
            // UNKNOWN, and any constant added to the enum later, shows the unknown icon.
            default:
                mStatusView.setBackgroundResource(R.mipmap.icon_check_unknown);
                break;
        }
    }

    public void setName(String name) {
        mNameView.setText(name);
    }

    public void setType(String type) {
        mTypeView.setText(type);
    }

    public enum CheckHeaderStatus {
        UP, DOWN, UNKNOWN
    }
}
