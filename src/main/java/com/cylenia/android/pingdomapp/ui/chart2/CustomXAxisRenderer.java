/*
 * Renders the x axis of a CustomLineChart. It reserves a label strip of fixed dp height and fills
 * a background band just under the plot. It labels only the x values the caller supplies, skipping
 * any label that would crowd the last one drawn, and draws vertical grid lines at whole x values
 * from 1 up to the chart's rounded maximum. Pixel sizes are converted from dp once in the
 * constructor, and renderAxisLabels reads the state set by setLabeledValues and
 * setDrawLabelsEnabled on each draw.
 */
package com.cylenia.android.pingdomapp.ui.chart2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.FSize;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.cylenia.android.pingdomapp.utility.ColorUtils;
import com.cylenia.android.pingdomapp.utility.Utility;
import com.cylenia.android.prime.R;

import java.util.List;

class CustomXAxisRenderer extends XAxisRenderer {
    private static final String TAG = CustomXAxisRenderer.class.getSimpleName();

    /**
     * Dp sizes for the label strip height, the gap between plot bottom and label top, and the
     * least horizontal gap kept between neighbouring labels.
     */
    private static final int TEXT_AREA_HEIGHT_IN_DP = 32;
    private static final int TEXT_PADDING_TOP_IN_DP = 8;
    private static final int MIN_TEXT_DISTANCE_IN_DP = 12;

    /**
     * Scratch objects reused on every draw so labelling allocates nothing per label;
     * labelPointBuffer holds one x,y pair for the transformer.
     */
    private final float[] labelPointBuffer = new float[2];
    private final RectF labelBounds = new RectF();
    private final RectF lastLabelBounds = new RectF();
    private final Rect tempLabelBounds = new Rect();

    /**
     * X values to label, in drawing order; when null no labels are drawn, though the background
     * band still is.
     */
    private List<Float> labeledValues;
    private int textPaddingTop;
    private int textAreaHeight;
    private boolean drawLabelsEnabled = true;

    private CustomLineChart chart;
    private XAxis mXAxis;
    private float minTextDistance;
    private Paint textBackgroundPaint;

    CustomXAxisRenderer(Context context, CustomLineChart chart, ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
        this.mXAxis = xAxis;
        this.chart = chart;
        this.textPaddingTop = Utility.dipToPx(context, TEXT_PADDING_TOP_IN_DP);
        this.textAreaHeight = Utility.dipToPx(context, TEXT_AREA_HEIGHT_IN_DP);
        this.minTextDistance = Utility.dipToPx(context, MIN_TEXT_DISTANCE_IN_DP);

        textBackgroundPaint = new Paint();
        textBackgroundPaint.setColor(ColorUtils.getColor(context, R.color.check_details_graph_hor_text_bg));
        textBackgroundPaint.setStyle(Paint.Style.FILL);
    }

    void setDrawLabelsEnabled(boolean enabled) {
        drawLabelsEnabled = enabled;
    }

    void setLabeledValues(List<Float> labeledValues) {
        this.labeledValues = labeledValues;
    }

    /**
     * Runs computeSize first, so the value returned is textAreaHeight in pixels whatever the font
     * size.
     */
    int getHeight() {
        computeSize();
        return mXAxis.mLabelHeight;
    }

    /**
     * Measures the longest label for width as the superclass does, but sets both label heights to
     * textAreaHeight so the axis takes a fixed strip regardless of text size or rotation.
     */
    @Override
    protected void computeSize() {
        String longest = mXAxis.getLongestLabel();

        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());

        final FSize labelSize = Utils.calcTextSize(mAxisLabelPaint, longest);

        final float labelWidth = labelSize.width;
        final float labelHeight = Utils.calcTextHeight(mAxisLabelPaint, "Q");

        final FSize labelRotatedSize = Utils.getSizeOfRotatedRectangleByDegrees(
                labelWidth,
                labelHeight,
                mXAxis.getLabelRotationAngle());

        mXAxis.mLabelWidth = Math.round(labelWidth);
        mXAxis.mLabelHeight = textAreaHeight;

        mXAxis.mLabelRotatedWidth = Math.round(labelRotatedSize.width);
        mXAxis.mLabelRotatedHeight = textAreaHeight;

        // Returns both pooled FSize instances, so they must not be read after this.
        FSize.recycleInstance(labelRotatedSize);
        FSize.recycleInstance(labelSize);
    }

    /**
     * Modified version of the render method from the superclass, this allows us to only draw
     * labels on limited points of the graph.
     */
    @Override
    public void renderAxisLabels(Canvas c) {

        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }

        // Anchor (0.5, 0) centres each label on its x and hangs it below posY.
        MPPointF pointF = MPPointF.getInstance(0, 0);
        pointF.x = 0.5f;
        pointF.y = 0f;
        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());

        // Fills the band under the content area, one pixel short of the label height, even when
        // labels are turned off.
        c.drawRect(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(), mViewPortHandler.contentRight(),
                mViewPortHandler.contentBottom() + mXAxis.mLabelRotatedHeight - 1, textBackgroundPaint);

        if (drawLabelsEnabled) {
            IAxisValueFormatter formatter = mXAxis.getValueFormatter();
            // Cleared on each draw so the first accepted label is measured against nothing.
            lastLabelBounds.setEmpty();

            if (labeledValues != null) {
                for (int idx = 0; idx < labeledValues.size(); idx++) {
                    Float floatValue = labeledValues.get(idx);
                    labelPointBuffer[0] = floatValue;
                    labelPointBuffer[1] = 0.0f;
                    // Converts the x value to a screen pixel; the y result is unused because
                    // labels sit at contentBottom plus padding.
                    mTrans.pointValuesToPixel(labelPointBuffer);

                    float posX = labelPointBuffer[0];
                    float posY = mViewPortHandler.contentBottom() + textPaddingTop;

                    String formattedValue = formatter.getFormattedValue(floatValue, mXAxis);
                    mAxisLabelPaint.getTextBounds(formattedValue, 0, formattedValue.length(), tempLabelBounds);
                    // Text bounds centred on posX, e.g. a 40 px wide label at posX 100 spans 80 to
                    // 120.
                    labelBounds.set(posX - tempLabelBounds.width() / 2f, posY, tempLabelBounds.width() / 2f + posX, tempLabelBounds.height() + posY);
                    // The first label is drawn only if its left edge is past 0, later ones only if
                    // isLabelPositionAllowed agrees; only drawn labels update lastLabelBounds, so
                    // a skipped label never blocks the next.
                    if ((idx == 0 && labelBounds.left > 0) || isLabelPositionAllowed(labelBounds, lastLabelBounds)) {
                        Utils.drawXAxisValue(c, formattedValue, posX, posY, mAxisLabelPaint, pointF, mXAxis.getLabelRotationAngle());
                        lastLabelBounds.set(labelBounds);
                    }
                }
            }
        }

        MPPointF.recycleInstance(pointF);
    }

    private boolean isLabelPositionAllowed(RectF currentLabelBounds, RectF lastLabelBounds) {
        // True when nothing has been drawn yet and the left edge is past 0, or when the label does
        // not overlap the last drawn one and its left edge is at least minTextDistance from that
        // label's right edge; e.g. with minTextDistance 36 px and a last right edge of 120, a left
        // edge of 150 is refused (gap 30) and 160 accepted.
        return ((currentLabelBounds.left > 0 && lastLabelBounds.isEmpty()) || (!lastLabelBounds.isEmpty() && !RectF.intersects(currentLabelBounds, lastLabelBounds) && Math.abs(lastLabelBounds.right - currentLabelBounds.left) >= minTextDistance));

    }

    @Override
    public void renderGridLines(Canvas c) {

        if (!mXAxis.isDrawGridLinesEnabled() || !mXAxis.isEnabled()) {
            return;
        }

        // Clip saved here and restored at the end so the lines stay inside the grid clipping rect
        // without affecting later drawing.
        int clipRestoreCount = c.save();
        c.clipRect(getGridClippingRect());

        // Lines go at x = 1, 2, … up to round(xChartMax), not at the entries' own x values; e.g. a
        // maximum of 4.6 gives five lines at 1 to 5.
        int numberOfPoints = Math.round(chart.getXChartMax());
        float[] positions = new float[numberOfPoints * 2];
        for (int i = 0; i < numberOfPoints; ++i) {
            positions[i * 2] = 1 + i;
            positions[i * 2 + 1] = 0.0f;
        }

        mTrans.pointValuesToPixel(positions);
        setupGridPaint();
        Path gridLinePath = mRenderGridLinesPath;
        // The shared path is reset before drawGridLine reuses it for each line.
        gridLinePath.reset();
        for (int i = 0; i < positions.length; i += 2) {
            drawGridLine(c, positions[i], positions[i + 1], gridLinePath);
        }
        c.restoreToCount(clipRestoreCount);
    }

}
