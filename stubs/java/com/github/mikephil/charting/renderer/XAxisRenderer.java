/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting; JitPack only, not on Maven Central):
 * draws the x axis - evenly spread labels below the content rectangle and a vertical grid line at each.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.FSize;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer extends AxisRenderer {
    /**
     * There are always five evenly spaced labels from the axis minimum to its maximum.
     * MPAndroidChart instead uses the axis's label count and rounds the interval to a readable
     * step.
     */
    private static final int LABEL_COUNT = 5;

    protected XAxis mXAxis;
    protected Path mRenderGridLinesPath = new Path();
    private final RectF gridClippingRect = new RectF();

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, trans);
        mXAxis = xAxis;
    }

    /** Takes the range of the axis and works out the size of its labels. */
    public void computeAxis(float min, float max) {
        mXAxis.setAxisMinimum(min);
        mXAxis.setAxisMaximum(max);
        computeSize();
    }

    protected void computeSize() {
        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        FSize size = Utils.calcTextSize(mAxisLabelPaint, mXAxis.getLongestLabel());
        FSize rotated = Utils.getSizeOfRotatedRectangleByDegrees(size.width, size.height,
                mXAxis.getLabelRotationAngle());
        mXAxis.mLabelWidth = Math.round(size.width);
        mXAxis.mLabelHeight = Math.round(size.height);
        mXAxis.mLabelRotatedWidth = Math.round(rotated.width);
        mXAxis.mLabelRotatedHeight = Math.round(rotated.height);
    }

    /** The values of the labels, each followed by a 0 y value: x, 0, x, 0, ... */
    private float[] labelValues() {
        float[] values = new float[LABEL_COUNT * 2];
        float step = (mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum()) / (LABEL_COUNT - 1);
        for (int i = 0; i < LABEL_COUNT; i++) {
            values[i * 2] = mXAxis.getAxisMinimum() + i * step;
        }
        return values;
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        MPPointF anchor = MPPointF.getInstance(0.5f, 0f);

        float[] values = labelValues();
        float[] positions = values.clone();
        mTrans.pointValuesToPixel(positions);
        for (int i = 0; i < values.length; i += 2) {
            String label = mXAxis.getValueFormatter().getFormattedValue(values[i], mXAxis);
            // Labels are always drawn just below the content rectangle, whereas MPAndroidChart
            // places them according to the axis's position and y offset.
            Utils.drawXAxisValue(c, label, positions[i], mViewPortHandler.contentBottom(), mAxisLabelPaint, anchor,
                    mXAxis.getLabelRotationAngle());
        }
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            float[] positions = labelValues();
            mTrans.pointValuesToPixel(positions);
            setupGridPaint();
            c.save();
            c.clipRect(getGridClippingRect());
            for (int i = 0; i < positions.length; i += 2) {
                drawGridLine(c, positions[i], positions[i + 1], mRenderGridLinesPath);
            }
            c.restore();
        }
    }

    public RectF getGridClippingRect() {
        gridClippingRect.set(mViewPortHandler.getContentRect());
        gridClippingRect.inset(-mGridPaint.getStrokeWidth(), 0f);
        return gridClippingRect;
    }

    protected void setupGridPaint() {
        // The colour and width are fixed, ignoring the axis's grid colour and grid line width,
        // which MPAndroidChart uses.
        mGridPaint.setColor(Color.LTGRAY);
        mGridPaint.setStrokeWidth(1f);
        mGridPaint.setStyle(Paint.Style.STROKE);
    }

    /** Draws a grid line from the top to the bottom of the content rectangle at pixel x. */
    protected void drawGridLine(Canvas c, float x, float y, Path gridLinePath) {
        gridLinePath.moveTo(x, mViewPortHandler.contentBottom());
        gridLinePath.lineTo(x, mViewPortHandler.contentTop());
        c.drawPath(gridLinePath, mGridPaint);
        gridLinePath.reset();
    }
}
