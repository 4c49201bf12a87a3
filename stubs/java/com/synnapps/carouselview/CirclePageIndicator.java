/*
 * Stand-in for CarouselView's CirclePageIndicator (com.synnapps:carouselview; not on Maven Central):
 * a row of circles, the one of the shown page filled.
 */
package com.synnapps.carouselview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class CirclePageIndicator extends View {
    private static final float RADIUS_IN_DP = 3f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int pageCount;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        super(context);
        radius = RADIUS_IN_DP * getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
    }

    void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        requestLayout();
    }

    void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    /**
     * Both measure specs are ignored in this stub, so the size always follows the page count; the
     * library's indicator takes an exact width or height from its spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(Math.round(pageCount * radius * 4), Math.round(radius * 4));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int page = 0; page < pageCount; page++) {
            paint.setStyle(page == currentPage ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(radius * (4 * page + 2), radius * 2, radius, paint);
        }
    }
}
