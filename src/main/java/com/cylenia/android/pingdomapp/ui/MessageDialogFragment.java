/*
 * Shows a one-button message dialog with a title and a description. The static show methods first
 * remove any dialog already added under the shared tag, then build a new one through newInstance,
 * which stores title, description and dialog id in the arguments. A listener is kept in a field,
 * and when one is given its location is also stored, so that onCreate can find it again after the
 * fragment is recreated. Pressing OK notifies that listener, if any, then dismisses.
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

public class MessageDialogFragment extends CyleniaDialogFragment {
    public static final String ARG_DIALOG_ID = "dialogId";
    /**
     * Present only when a listener was given; the value is the listener fragment's id, or
     * View.NO_ID meaning the hosting activity.
     */
    private static final String ARG_LISTENER_ID = "listenerId";
    public static final int DEFAULT_DIALOG_ID = 0;

    private static final String MESSAGE_DIALOG_FRAGMENT = "message_dialog";
    /**
     * Lets one listener tell several dialogs apart; read from the arguments in onCreate, falling
     * back to DEFAULT_DIALOG_ID.
     */
    private int mDialogId;

    /**
     * Set directly by newInstance; after recreation it starts out null and onCreate rebuilds it
     * from ARG_LISTENER_ID.
     */
    private MessageDialogFragmentListener listener;

    /**
     * Listener for button clicks.
     */
    public interface MessageDialogFragmentListener {
        /**
         * Invoked when the dialog's OK button is clicked.
         *
         * @param dialog the dialog where the button was clicked.
         */
        void onMessageDialogFragmentButtonClick(MessageDialogFragment dialog);
    }

    /**
     * Hides the message dialog from view, using the default MESSAGE_DIALOG_FRAGMENT tag.
     *
     * @param fragmentManager the FragmentManager to use for hiding the dialog.
     */
    public static void hide(FragmentManager fragmentManager) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(MESSAGE_DIALOG_FRAGMENT);
        // With no dialog under the tag, nothing is removed and no transaction is committed.
        if (prev != null) {
            ft.remove(prev);
            ft.commit();
        }
    }

    public static void show(FragmentManager fragmentManager, String dialogTitle, String dialogDescription) {
        // Removing the earlier dialog first means repeated calls replace the shown message rather
        // than stack a second one under the same tag.
        hide(fragmentManager);

        MessageDialogFragment messageDialog = newInstance(dialogTitle, dialogDescription);
        messageDialog.show(fragmentManager, MESSAGE_DIALOG_FRAGMENT);
    }

    public static void showWithOnButtonListener(FragmentManager fragmentManager, String dialogTitle,
                                                String dialogDescription, int dialogId, MessageDialogFragmentListener listener) {
        hide(fragmentManager);

        MessageDialogFragment messageDialog = newInstance(dialogTitle, dialogDescription, listener, dialogId);
        messageDialog.show(fragmentManager, MESSAGE_DIALOG_FRAGMENT);
    }

    /**
     * Creates a new instance of {@code MessageDialogFragment}.
     *
     * @param title   title text
     * @param message message in description textview
     */
    public static MessageDialogFragment newInstance(
            String title, String message) {
        // No listener is passed, so no listener key is stored and OK only dismisses the dialog.
        return newInstance(title, message, null, DEFAULT_DIALOG_ID);
    }

    public static MessageDialogFragment newInstance(
            String title, String message, MessageDialogFragmentListener listener, int dialogId) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DESCRIPTION, message);
        args.putInt(ARG_DIALOG_ID, dialogId);
        // the listener is found again when the dialog is recreated: the activity, or the fragment of this id
        if (listener != null) {
            // A fragment listener with id 7 stores 7; any other listener stores View.NO_ID, which
            // onCreate resolves to the hosting activity.
            args.putInt(ARG_LISTENER_ID, listener instanceof Fragment ? ((Fragment) listener).getId() : View.NO_ID);
        }
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDialogId = getArguments().getInt(ARG_DIALOG_ID, DEFAULT_DIALOG_ID);
            // Runs only when the field is empty, as after recreation; if the owner found does not
            // implement the listener interface, the listener stays null.
            if (listener == null && getArguments().containsKey(ARG_LISTENER_ID)) {
                int listenerId = getArguments().getInt(ARG_LISTENER_ID);
                Object owner = listenerId == View.NO_ID ? getActivity() : getFragmentManager().findFragmentById(listenerId);
                listener = owner instanceof MessageDialogFragmentListener ? (MessageDialogFragmentListener) owner : null;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_error, container, false);
        CyleniaTypeface typeface = CyleniaTypeface.getInstance(getActivity());
        TextView title = (TextView) view.findViewById(R.id.error_dialog_title);
        title.setTypeface(typeface.bold());
        title.setText(mTitle);

        TextView description = (TextView) view.findViewById(R.id.error_dialog_description);
        description.setTypeface(typeface.roman());
        description.setText(mDescription);

        Button button = (Button) view.findViewById(R.id.error_dialog_button);
        button.setTypeface(typeface.bold());
        button.setOnClickListener(v -> {
            onOkButtonClicked();
        });
        return view;
    }

    private void onOkButtonClicked() {
        if (listener != null) {
            // The listener is called before dismiss, so it gets the still-attached dialog and can
            // read getDialogId to tell which dialog was confirmed.
            listener.onMessageDialogFragmentButtonClick(this);
        }
        dismiss();
    }

    public int getDialogId() {
        return mDialogId;
    }
}
