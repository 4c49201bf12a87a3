/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting; JitPack only, not on Maven Central):
 * text measuring and drawing for the axis renderers.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public final class Utils {

    private Utils() {
    }

    public static FSize calcTextSize(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return FSize.getInstance(bounds.width(), bounds.height());
    }

    public static int calcTextHeight(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    /** The size of the box around a width x height rectangle turned by the given degrees. */
    public static FSize getSizeOfRotatedRectangleByDegrees(float width, float height, float degrees) {
        double radians = Math.toRadians(degrees);
        float cos = (float) Math.abs(Math.cos(radians));
        float sin = (float) Math.abs(Math.sin(radians));
        return FSize.getInstance(width * cos + height * sin, width * sin + height * cos);
    }

    /**
     * Draws text so that its point at anchor (fractions of its width and line height) lies at x, y,
     * turned around that point by angleDegrees.
     */
    public static void drawXAxisValue(Canvas c, String text, float x, float y, Paint paint, MPPointF anchor,
            float angleDegrees) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float left = x - paint.measureText(text) * anchor.x;
        float baseline = y - (metrics.descent - metrics.ascent) * anchor.y - metrics.ascent;
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.LEFT);
        c.save();
        c.rotate(angleDegrees, x, y);
        c.drawText(text, left, baseline, paint);
        c.restore();
        paint.setTextAlign(align);
    }
}
