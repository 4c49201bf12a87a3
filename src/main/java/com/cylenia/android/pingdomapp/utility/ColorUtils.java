/*
 * Returns a colour resource as an ARGB int through ContextCompat.getColor, which works on every
 * supported API level.
 */
package com.cylenia.android.pingdomapp.utility;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;

public class ColorUtils {

    public static int getColor(Context context, @ColorRes int colorId) {
        return ContextCompat.getColor(context, colorId);
    }
}
