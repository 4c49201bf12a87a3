/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting; JitPack only, not on Maven Central):
 * what every chart component has - whether it shows, and the typeface, size and colour of its text.
 */
package com.github.mikephil.charting.components;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;

public abstract class ComponentBase {
    private boolean enabled = true;
    private Typeface typeface;
    private float textSize = toPixels(10f);
    private int textColor = Color.BLACK;

    private static float toPixels(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /** The text size in pixels. */
    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }
}
