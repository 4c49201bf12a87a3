/*
 * Draws a white rounded rectangle with a small white triangle below it, as a callout background.
 * The bounds are split into the rectangle on top and a bottom strip for the triangle plus a few
 * pixels of padding. getPadding reports that strip so content stays inside the rectangle.
 * onBoundsChange rebuilds the rectangle, the allowed range for the triangle's center and the
 * triangle path. setPointerPosition stores a new center and rebuilds the path. The center is
 * clamped so the triangle never reaches into the rounded corners.
 */
package com.cylenia.android.pingdomapp.ui.chart2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * White rectangle with an attached triangle pointer.
 */
class MarkerViewBackground extends Drawable {
    private static final String TAG = MarkerViewBackground.class.getSimpleName();

    /**
     * The two dp sizes are converted to pixels once in the constructor; the pointer padding is
     * applied as raw pixels.
     */
    private static final int TRIANGLE_HEIGHT_IN_DP = 6;
    private static final int RECTANGLE_CORNER_RADIUS_IN_DP = 2;
    private static final int TRIANGLE_POINTER_PADDING = 4;

    private final RectF rectangle;
    private final Path trianglePath;
    private final Paint rectanglePaint;
    private final Paint trianglePaint;
    private final int triangleHeight;
    private final int rectangleCornerRadius;

    /**
     * Stays null until setPointerPosition is called; until then each bounds change centers the
     * triangle.
     */
    private Float pointerX;
    private float minPointerX;
    private float maxPointerX;

    MarkerViewBackground(Context context) {
        rectangle = new RectF();
        trianglePath = new Path();
        rectanglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        triangleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TRIANGLE_HEIGHT_IN_DP, displayMetrics);
        rectangleCornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RECTANGLE_CORNER_RADIUS_IN_DP, displayMetrics);

        // Setup rectangle paint
        rectanglePaint.setStyle(Paint.Style.FILL);
        rectanglePaint.setColor(Color.WHITE);

        // Setup triangle paint
        trianglePaint.setStrokeWidth(2.0f);
        trianglePaint.setStyle(Paint.Style.FILL);
        trianglePaint.setColor(Color.WHITE);
    }

    @Override
    public boolean getPadding(@NonNull Rect padding) {
        // The bottom padding spans the triangle height, the padding below it, and the one pixel
        // where the triangle overlaps the rectangle.
        padding.set(0, 0, 0, triangleHeight + TRIANGLE_POINTER_PADDING + 1);
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rectangle.set(0, 0, bounds.width(), bounds.height() - triangleHeight - TRIANGLE_POINTER_PADDING);
        updatePointerLimits(bounds);
        updateTrianglePoints(trianglePath, bounds, pointerX != null ? pointerX : bounds.width() / 2f, triangleHeight);
    }

    private void updatePointerLimits(Rect bounds) {
        float base = calculateTriangleBaseSize(triangleHeight);
        // Keeps the whole triangle base between the corner radii. Example: a 12 px triangle height
        // gives a 27.6 px base, so with a 4 px radius the center stays between 17.8 and width
        // minus 17.8.
        minPointerX = rectangleCornerRadius + base / 2;
        maxPointerX = bounds.width() - rectangleCornerRadius - base / 2;
    }

    private float calculateTriangleBaseSize(float triangleHeight) {
        return 2.3f * triangleHeight;
    }

    private void updateTrianglePoints(Path path, Rect bounds, float centerX, int triangleHeight) {
        path.reset();
        float x = restrictTriangleCenter(centerX);
        float base = calculateTriangleBaseSize(triangleHeight);
        float x1 = x - base / 2;
        // The base sits one pixel above the rectangle's bottom edge, so the two shapes overlap
        // without a visible seam.
        float y1 = bounds.height() - TRIANGLE_POINTER_PADDING - triangleHeight - 1;
        float x2 = x + base / 2;
        float y2 = y1;
        float x3 = x;
        float y3 = bounds.height() - TRIANGLE_POINTER_PADDING;

        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.close();
    }

    private float restrictTriangleCenter(float centerX) {
        float x = centerX;
        if (centerX < minPointerX) {
            x = minPointerX;
        } else if (centerX > maxPointerX) {
            x = maxPointerX;
        }

        return x;
    }

    void setPointerPosition(float pointerX) {
        this.pointerX = pointerX;
        // The path is also rebuilt from the stored pointerX on each later bounds change.
        updateTrianglePoints(trianglePath, getBounds(), pointerX, triangleHeight);
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawRoundRect(rectangle, rectangleCornerRadius, rectangleCornerRadius, rectanglePaint);
        canvas.drawPath(trianglePath, trianglePaint);
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
