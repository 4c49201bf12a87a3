/*
 * Thin view helpers over the Android framework: dp-to-pixel scaling by display density, the
 * display size in pixels, alpha, and a background setter that uses whichever API the running
 * version has.
 */
package com.cylenia.android.pingdomapp.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

public class ViewUtil {

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static Point getDisplaySize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    @SuppressWarnings("deprecation")
    public static void compatSetBackgroundDrawable(View view, Drawable drawable) {
        // setBackground exists only from API 16 (Jelly Bean); older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
