package com.cylenia.android.pingdomapp.ui;

import android.os.Bundle;

import com.cylenia.android.prime.R;

/**
 * Tells a user of the old alerting engine, who has no notification contact yet, to set one in the settings.
 */
public class SetPushDialogFragment extends MessageDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = getString(R.string.set_push_dialog_title);
        mDescription = getString(R.string.set_push_dialog_message);
    }
}
