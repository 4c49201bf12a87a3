package com.cylenia.android.pingdomapp.testhost;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.ui.ProgressIndicator;
import com.cylenia.android.prime.R;

import java.util.ArrayList;
import java.util.List;

/** What a user does on a screen (type, click) and sees (the message dialog). */
public final class Ui {

    private Ui() {
    }

    public static void type(Activity activity, int fieldId, String text) {
        ((TextView) activity.findViewById(fieldId)).setText(text);
    }

    public static void click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
    }

    /** Clicks the clickable view showing the text (for buttons without an id that have an android:onClick). */
    public static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // Matches every view whose text contains the given text. The first clickable match is
        // clicked, so a longer label that contains the text can win.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (view.isClickable()) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no clickable view shows " + text);
    }

    /** The view of the dialog fragment shown with the tag, or null when none is shown. */
    public static View dialog(Activity activity, String tag) {
        // The activity must be a support FragmentActivity, or the cast fails.
        Fragment dialog = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment that has not created its view yet also gives null.
        return dialog == null ? null : dialog.getView();
    }

    /** "title: description" of the shown message dialog, or null. */
    public static String message(Activity activity) {
        View dialog = dialog(activity, "message_dialog");
        // Both text views must be in the dialog's layout; the texts are joined in the same way as
        // message(activity, titleId, descriptionId).
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.error_dialog_title)).getText() + ": "
                + ((TextView) dialog.findViewById(R.id.error_dialog_description)).getText();
    }

    /** The progress indicator over the screen (the screen has one). */
    public static View progress(Activity activity) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), ProgressIndicator.class, found);
        // Exactly one indicator must be found; zero or several fail the test.
        if (found.size() != 1) {
            throw new AssertionError(found.size() + " progress indicators");
        }
        return found.get(0);
    }

    private static void collect(View view, Class<? extends View> type, List<View> found) {
        // A match's children are not searched, so a nested indicator is not counted again.
        if (type.isInstance(view)) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** "title: description" of two string resources, as a message dialog shows them. */
    public static String message(Activity activity, int titleId, int descriptionId) {
        // Built the same way as message(activity), so the two compare equal when the dialog shows
        // these resources.
        return activity.getString(titleId) + ": " + activity.getString(descriptionId);
    }
}
