/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting; JitPack only, not on Maven Central):
 * maps chart values onto the pixels of the view port's content rectangle.
 */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class Transformer {
    private final ViewPortHandler viewPortHandler;
    private float xMin;
    private float xRange = 1f;
    private float yMin;
    private float yRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    /** The values shown from the left to the right and from the bottom to the top of the content rectangle. */
    public void setValueRanges(float xMin, float xMax, float yMin, float yMax) {
        this.xMin = xMin;
        this.xRange = xMax > xMin ? xMax - xMin : 1f;
        this.yMin = yMin;
        this.yRange = yMax > yMin ? yMax - yMin : 1f;
    }

    /** Turns the x, y value pairs in pts into pixel positions, in place. */
    public void pointValuesToPixel(float[] pts) {
        RectF content = viewPortHandler.getContentRect();
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = content.left + (pts[i] - xMin) / xRange * content.width();
            pts[i + 1] = content.bottom - (pts[i + 1] - yMin) / yRange * content.height();
        }
    }
}
