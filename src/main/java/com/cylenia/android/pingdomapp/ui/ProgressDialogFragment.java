package com.cylenia.android.pingdomapp.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * A dialog with a spinner, shown under the {@code PROGRESS_DIALOG_FRAGMENT} tag.
 */
public class ProgressDialogFragment extends DialogFragment {
    private static final String PROGRESS_DIALOG_FRAGMENT = "progress_dialog";

    /**
     * Hides the progress dialog, if shown.
     *
     * @param fragmentManager the FragmentManager to use for hiding the dialog.
     */
    public static void hide(FragmentManager fragmentManager) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(PROGRESS_DIALOG_FRAGMENT);
        if (prev != null) {
            ft.remove(prev);
            ft.commit();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        return dialog;
    }
}
