package com.cylenia.android.pingdomapp.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.service.tracking.TrackingClient;
import com.cylenia.android.pingdomapp.utility.CyleniaTypeface;
import com.cylenia.android.prime.R;

/**
 * A dialog which shows a logout confirmation to the logged in user.
 * Shows a title, information/ question and a 'Yes' button which leads to the logout flow
 * and a 'No' button to dismiss the dialog and return to normal flow.
 */
public class LogoutDialogFragment extends CyleniaDialogFragment implements View.OnClickListener {

    public interface OnLogoutButtonClickListener {
        void onNegativeButtonClick();
        void onPositiveButtonClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_logout, container, false);

        CyleniaTypeface typeface = CyleniaTypeface.getInstance(getActivity());
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        title.setTypeface(typeface.medium());
        TextView message = (TextView) view.findViewById(R.id.dialog_message);
        message.setTypeface(typeface.roman());

        Button buttonNo = (Button) view.findViewById(R.id.negative_btn);
        buttonNo.setTypeface(typeface.medium());
        buttonNo.setOnClickListener(this);
        Button buttonYes = (Button) view.findViewById(R.id.positive_btn);
        buttonYes.setTypeface(typeface.roman());
        buttonYes.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.negative_btn) {
            TrackingClient.sendEvent("account", "logout", "");
            ((OnLogoutButtonClickListener) getActivity()).onNegativeButtonClick();
            dismiss();
        }
        if (v.getId() == R.id.positive_btn){
            TrackingClient.sendEvent("account", "logout", "");
            ((OnLogoutButtonClickListener) getActivity()).onPositiveButtonClick();
            dismiss();
        }
    }

    /**
     * Shows the dialog with the title, info and actions specified for the logout dialog
     * @param fm The FragmentManager to use for showing the dialog.
     */
    public void show(FragmentManager fm) {
        show(fm, "logout");
    }
}
