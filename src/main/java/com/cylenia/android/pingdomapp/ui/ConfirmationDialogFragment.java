/*
 * Shows a two-button confirmation dialog whose title and message travel in the fragment arguments
 * and are drawn with the app's custom typefaces. Static helpers build the fragment through
 * newInstance and show it under one fixed tag, which hide then uses to find and remove it. Each
 * button click is passed to the listener given to show or, when there is none, to the hosting
 * activity, and the dialog then dismisses itself.
 */
package com.cylenia.android.pingdomapp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.utility.CyleniaTypeface;
import com.cylenia.android.prime.R;

public class ConfirmationDialogFragment extends CyleniaDialogFragment {

    /**
     * One tag shared by both show methods and hide, so hide finds a dialog shown by either.
     */
    private static final String CONFIRMATION_DIALOG_FRAGMENT = "confirmation";
    /**
     * Held only in this field, not in the arguments; when it is null, clicks go to the hosting
     * activity, which must then implement the interface or the cast fails with ClassCastException.
     */
    private OnConfirmationButtonClickListener listener;

    public static void hide(FragmentManager fragmentManager) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(CONFIRMATION_DIALOG_FRAGMENT);
        // When no dialog carries the tag, the transaction is left uncommitted and nothing changes.
        if (prev != null) {
            ft.remove(prev);
            ft.commit();
        }
    }

    public static void show(FragmentManager fragmentManager, String title, String description) {
        hide(fragmentManager);
        ConfirmationDialogFragment dialog = newInstance(title, description);
        dialog.show(fragmentManager, CONFIRMATION_DIALOG_FRAGMENT);
    }

    /**
     * Unlike the three-argument show, this one does not first remove an earlier dialog with the
     * same tag.
     */
    public static void show(FragmentManager fragmentManager, String title, String description, OnConfirmationButtonClickListener listener) {
        ConfirmationDialogFragment dialog = newInstance(title, description);
        dialog.listener = listener;
        dialog.show(fragmentManager, CONFIRMATION_DIALOG_FRAGMENT);
    }

    public static ConfirmationDialogFragment newInstance(String title, String message) {
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DESCRIPTION, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title and message come from mTitle and mDescription, which are inherited from the
        // base class.
        View view = inflater.inflate(R.layout.dialog_confirmation, container, false);

        CyleniaTypeface typeface = CyleniaTypeface.getInstance(getActivity());

        TextView tv = (TextView) view.findViewById(R.id.dialog_title);
        tv.setTypeface(typeface.bold());
        tv.setText(mTitle);

        tv = (TextView) view.findViewById(R.id.dialog_message);
        tv.setTypeface(typeface.roman());
        tv.setText(mDescription);

        Button btn = (Button) view.findViewById(R.id.negative_btn);
        btn.setTypeface(typeface.roman());
        btn.setOnClickListener(v -> onNegativeButtonClicked());

        btn = (Button) view.findViewById(R.id.positive_btn);
        btn.setTypeface(typeface.medium());
        btn.setOnClickListener(v -> onPositiveButtonClicked());

        return view;
    }

    private void onNegativeButtonClicked() {
        if (listener != null) {
            listener.onNegativeButtonClick();
        } else {
            ((OnConfirmationButtonClickListener) getActivity()).onNegativeButtonClick();
        }
        dismiss();
    }

    private void onPositiveButtonClicked() {
        if (listener != null) {
            listener.onPositiveButtonClick();
        } else {
            ((OnConfirmationButtonClickListener) getActivity()).onPositiveButtonClick();
        }
        dismiss();
    }
    
    public interface OnConfirmationButtonClickListener {

        void onNegativeButtonClick();

        void onPositiveButtonClick();
    }
}
