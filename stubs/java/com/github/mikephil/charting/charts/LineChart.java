/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting; JitPack only, not on Maven Central):
 * a view, usable from XML, that keeps the LineData it is given and draws each data set as a line, with the
 * x axis (grid lines and labels) drawn by its XAxisRenderer. Both y axes span the range of the data.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends FrameLayout {
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    private final Transformer mRightAxisTransformer = new Transformer(mViewPortHandler);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint noDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
    private LineData mData;
    private String mNoDataText = "No chart data available.";
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private RectF mViewPortOffsets;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        linePaint.setStyle(Paint.Style.STROKE);
        noDataPaint.setColor(Color.GRAY);
        noDataPaint.setTextAlign(Paint.Align.CENTER);
        noDataPaint.setTextSize(12f * getResources().getDisplayMetrics().density);
    }

    public void setData(LineData data) {
        mData = data;
        if (hasEntries()) {
            mXAxisRenderer.computeAxis(data.getXMin(), data.getXMax());
            for (YAxis axis : new YAxis[] {mAxisLeft, mAxisRight}) {
                // Any range set earlier on both y axes is overwritten with the data's range, and
                // the same happens to the x axis through computeAxis. MPAndroidChart keeps a range
                // set with setAxisMinimum or setAxisMaximum.
                axis.setAxisMinimum(data.getYMin());
                axis.setAxisMaximum(data.getYMax());
            }
        }
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    private boolean hasEntries() {
        return mData != null && mData.getEntryCount() > 0;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer xAxisRenderer) {
        mXAxisRenderer = xAxisRenderer;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** Fixes the content rectangle's distances in pixels from the view's edges (else padding and x labels). */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mViewPortOffsets = new RectF(left, top, right, bottom);
        invalidate();
    }

    public float getXChartMax() {
        return mXAxis.getAxisMaximum();
    }

    /**
     * Only the x grid lines, the data lines and the x labels are drawn. The y axes, legend and
     * description are never drawn, unlike in MPAndroidChart, which draws each of them while it is
     * enabled.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasEntries()) {
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, noDataPaint);
            return;
        }
        mXAxisRenderer.computeAxis(mData.getXMin(), mData.getXMax());
        if (mViewPortOffsets != null) {
            mViewPortHandler.setContentRect(mViewPortOffsets.left, mViewPortOffsets.top,
                    getWidth() - mViewPortOffsets.right, getHeight() - mViewPortOffsets.bottom);
        } else {
            mViewPortHandler.setContentRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom() - mXAxis.mLabelRotatedHeight);
        }
        mLeftAxisTransformer.setValueRanges(mXAxis.getAxisMinimum(), mXAxis.getAxisMaximum(),
                mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMaximum());
        mRightAxisTransformer.setValueRanges(mXAxis.getAxisMinimum(), mXAxis.getAxisMaximum(),
                mAxisRight.getAxisMinimum(), mAxisRight.getAxisMaximum());

        mXAxisRenderer.renderGridLines(canvas);
        int clipRestoreCount = canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        for (LineDataSet set : mData.getDataSets()) {
            drawLine(canvas, set);
        }
        canvas.restoreToCount(clipRestoreCount);
        mXAxisRenderer.renderAxisLabels(canvas);
    }

    private void drawLine(Canvas canvas, LineDataSet set) {
        float[] points = new float[set.getEntryCount() * 2];
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry entry = set.getEntryForIndex(i);
            points[i * 2] = entry.getX();
            points[i * 2 + 1] = entry.getY();
        }
        // Every set is mapped with the left axis's transformer, whereas MPAndroidChart picks the
        // transformer by each set's axis dependency.
        mLeftAxisTransformer.pointValuesToPixel(points);
        Path path = new Path();
        for (int i = 0; i < points.length; i += 2) {
            if (i == 0) {
                path.moveTo(points[i], points[i + 1]);
            } else {
                path.lineTo(points[i], points[i + 1]);
            }
        }
        linePaint.setColor(set.getColor());
        linePaint.setStrokeWidth(set.getLineWidth());
        canvas.drawPath(path, linePaint);
    }
}
