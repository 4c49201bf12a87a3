/*
 * Base dialog fragment that takes an optional title and description from its arguments bundle and
 * drops the window title. On every start it sizes the dialog window to a fixed width that narrows
 * on small screens. Subclasses can read mTitle, mDescription and the analytics tracker once
 * onCreate has run.
 */
package com.cylenia.android.pingdomapp.ui;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.WindowManager;

import com.google.android.gms.analytics.Tracker;
import com.cylenia.android.pingdomapp.CyleniaApplication;
import com.cylenia.android.pingdomapp.utility.Utility;
import com.cylenia.android.pingdomapp.utility.ViewUtil;

public class CyleniaDialogFragment extends DialogFragment {
    private static final String TAG = CyleniaDialogFragment.class.getSimpleName();
    
    // arguments
    public static final String ARG_DESCRIPTION = "description";
    public static final String ARG_TITLE = "title";
    
    // data
    protected String mDescription;
    protected String mTitle;
    
    // Google Analytics
    protected Tracker tracker;


    // Life cycle
    //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog);
        
        // Parse the arguments.
        if (getArguments() != null) {
            // Missing keys become empty strings; if no arguments bundle was set at all, both
            // fields stay null.
            mTitle = getArguments().getString(CyleniaDialogFragment.ARG_TITLE);
            if (mTitle == null)
                mTitle = "";

            mDescription = getArguments().getString(CyleniaDialogFragment.ARG_DESCRIPTION);
            if (mDescription == null)
                mDescription = "";
        }
        
        tracker = CyleniaApplication.getTracker();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart, so getDialog().getWindow() can be sized here, and
        // the sizing is redone on every start.
        resizeDialog();
    }


    // Layout
    //
    private void resizeDialog() {
        // The dialog gets a fixed width, unless the screen is too narrow
        // to fit that width plus the margins, in which case it shrinks.

        int horizontalMarginsInPix = Utility.dipToPx(getActivity(), 20);
        int currentScreenWidthInPix = Utility.dipToPx(getActivity(), 320);

        // Calculate the new width and set the layouts.
        Point size = ViewUtil.getDisplaySize(getActivity());
        int newWidth = currentScreenWidthInPix;
        // Example at density 2.0: the width is 640 px and each margin 40 px, so a 700 px screen
        // (below 720) gets 700 - 80 = 620 px, while a 1080 px screen keeps 640 px.
        if (size.x < currentScreenWidthInPix + horizontalMarginsInPix * 2) {
            newWidth = size.x - horizontalMarginsInPix * 2;
        }

        getDialog().getWindow().setLayout(newWidth, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
