/*
 * Hides or shows the on-screen keyboard. Hiding uses the window token of the view that holds
 * focus. Showing moves focus to the given view, then asks for the keyboard 100 ms later.
 */
package com.cylenia.android.pingdomapp.utility;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtils {

    public static void hideSoftInput(Activity activity) {
        View currentFocus = activity.getWindow().getCurrentFocus();
        // With no focused view, or a focused view without a window token, the call does nothing.
        if (currentFocus != null && currentFocus.getWindowToken() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(Context context, View view) {
        // A null context or view is ignored.
        if (context != null && view != null) {
            view.requestFocus();
            // The keyboard request runs 100 ms after requestFocus, posted to the view;
            // SHOW_IMPLICIT marks it as not explicitly requested by the user.
            view.postDelayed(() -> {
                InputMethodManager inputMethodManager = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            } ,100);
        }
    }
}
