package com.cylenia.android.pingdomapp.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.utility.CyleniaTypeface;
import com.cylenia.android.prime.R;

/**
 * Tells a user of the old alerting engine, who has no notification contact yet, to set one in the settings.
 */
public class SetPushDialogFragment extends CyleniaDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_error, container, false);
        CyleniaTypeface typeface = CyleniaTypeface.getInstance(getActivity());
        TextView title = (TextView) view.findViewById(R.id.error_dialog_title);
        title.setTypeface(typeface.bold());
        title.setText(R.string.set_push_dialog_title);

        TextView description = (TextView) view.findViewById(R.id.error_dialog_description);
        description.setTypeface(typeface.roman());
        description.setText(R.string.set_push_dialog_message);

        Button button = (Button) view.findViewById(R.id.error_dialog_button);
        button.setTypeface(typeface.bold());
        button.setOnClickListener(v -> dismiss());
        return view;
    }
}
