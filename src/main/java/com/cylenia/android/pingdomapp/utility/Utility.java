/*
 * Static helpers for screens: a readable device name, dp-to-pixel conversion rounded to whole
 * pixels, locale-aware decimal formatting, the width left in a row beside other views,
 * pull-to-refresh header texts and a comma-joined list of numbers. No state is shared between
 * them. dipToPx goes through ViewUtil.dpToPx. The "Last updated" text is meant for the loading
 * layout's last-updated label, which setupPullToRefreshLabels leaves as it was.
 */
package com.cylenia.android.pingdomapp.utility;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;

import org.apache.commons.lang3.StringUtils;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

public class Utility {

    // Place of a cell in a group of cells, for its background
    public enum CellPosition {
        TOP,
        MIDDLE,
        BOTTOM,
        SINGLE
    }

    // e.g. "Samsung SM-G930F", "Google Pixel 3"
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The match is case-sensitive. A model that already starts with the maker is used alone,
        // so the maker isn't repeated. Maker "samsung" with model "SM-G930F" gives "Samsung
        // SM-G930F".
        if (model.startsWith(manufacturer)) {
            return StringUtils.capitalize(model);
        }
        return StringUtils.capitalize(manufacturer) + " " + model;
    }

    public static int dipToPx(Context context, int dip) {
        // Math.round rounds the scaled float to the nearest int, halves going up; for example, 3
        // dp at density 1.5 is 4.5, which becomes 5 px.
        return Math.round(ViewUtil.dpToPx(context, dip));
    }

    public static String round(double value, int minFractionDigits, int maxFractionDigits) {
        // getInstance follows the device's default locale, grouping included, so 1234.5 with (0,
        // 2) gives "1,234.5" in English and "1.234,5" in German. HALF_UP makes round(0.125, 0, 2)
        // give "0.13" instead of the default "0.12".
        NumberFormat format = NumberFormat.getInstance();
        format.setMinimumFractionDigits(minFractionDigits);
        format.setMaximumFractionDigits(maxFractionDigits);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    // The width left in the container for a value next to the given views (any of them may be null)
    public static int getTruncatedWidth(ViewGroup container, TextView label, View view, Spinner spinner) {
        // Starts from the container's inner width and skips null views; margins count only when
        // the view's layout params carry them. For example, a 400 px container with 16 px padding
        // on each side and a 120 px label with 8 px margins on each side leaves 400 - 32 - 120 -
        // 16 = 232. The result isn't clamped, and widths are 0 until layout has run.
        int width = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
        for (View v : new View[]{label, view, spinner}) {
            if (v != null) {
                width -= v.getWidth();
                if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                    width -= lp.leftMargin + lp.rightMargin;
                }
            }
        }
        return width;
    }

    public static String getPullToRefreshFormattedCurrentTime(Context context) {
        return "Last updated: " + android.text.format.DateFormat.getTimeFormat(context).format(new Date());
    }

    public static void setupPullToRefreshLabels(Context context, ILoadingLayout loadingLayout) {
        // Only the pull, release and refreshing labels are set here.
        loadingLayout.setPullLabel("Pull to refresh");
        loadingLayout.setReleaseLabel("Release to refresh");
        loadingLayout.setRefreshingLabel("Refreshing...");
    }

    public static String commaSeparatedString(List<Long> values) {
        // Each element's toString is joined with no spaces: [3, 17] gives "3,17".
        return TextUtils.join(",", values);
    }
}
