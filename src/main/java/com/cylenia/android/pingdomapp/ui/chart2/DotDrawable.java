/*
 * Draws a filled circle in one colour with a smaller concentric circle in another on top, both
 * centred in the drawable's bounds. Colours are resolved from resources and radii are fixed at
 * construction, and both intrinsic and minimum size equal the outer diameter.
 */
package com.cylenia.android.pingdomapp.ui.chart2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cylenia.android.pingdomapp.utility.ColorUtils;

class DotDrawable extends Drawable {
    private final float innerRadius;
    private final float outerRadius;
    private final int innerColor;
    private final int outerColor;
    private final Paint paint;

    DotDrawable(Context context, @ColorRes int innerColor, @ColorRes int outerColor, float innerRadius, float outerRadius) {
        this.innerColor = ColorUtils.getColor(context, innerColor);
        this.outerColor = ColorUtils.getColor(context, outerColor);
        this.innerRadius = innerRadius;
        this.outerRadius = outerRadius;

        // One anti-aliased paint serves both circles; draw sets its colour before each.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public int getMinimumWidth() {
        return getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight() {
        return getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        // Outer diameter rounded to whole pixels, e.g. outerRadius 5.5 gives 11.
        return Math.round(outerRadius * 2);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(outerRadius * 2);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();

        paint.setColor(outerColor);
        // The outer circle comes first so the inner one paints over its middle; radii are not
        // scaled to the bounds, so bounds smaller than the diameter crop nothing.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), outerRadius, paint);

        paint.setColor(innerColor);
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), innerRadius, paint);
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the circles are left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
