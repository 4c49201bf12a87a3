/*
 * Holds a section title and, on setView, writes it into the view's header TextView in the light
 * typeface, looking that TextView up again on each call.
 */
package com.cylenia.android.pingdomapp.ui.outagelist;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.utility.CyleniaTypeface;
import com.cylenia.android.prime.R;

public class OutagesListHeaderCell {

    private String mTitle;
    private TextView mTitleView;

    public OutagesListHeaderCell(String title) {
        super();

        mTitle = title;
    }

    public void setView(Context context, View view) {
        mTitleView = (TextView) view.findViewById(R.id.outages_list_header);
        mTitleView.setText(mTitle);
        mTitleView.setTypeface(CyleniaTypeface.getInstance(context).light());
    }
}
